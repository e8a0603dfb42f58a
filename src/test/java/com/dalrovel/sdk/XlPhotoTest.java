package com.dalrovel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.dalrovel.unityactivity.GameActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class XlPhotoTest
{
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	static final byte[] PNG = {(byte)0x89, 'P', 'N', 'G', 1, 2, 3};
	Activity game;
	XlPhoto photo;
	List<String> events = new ArrayList<>();

	@Before
	public void setUp()
	{
		XlPhoto.m_Inst = null;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		photo = XlPhoto.getInstance(game);
		photo.setOnEventListener((name, values) -> events.add(name + " " + String.join(",", values)));
	}

	/** The prompt that the save asked for, answered, and passed on by the game's activity. */
	void answer(int result)
	{
		assertEquals(1003, shadowOf(game).getLastRequestedPermission().requestCode);
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(game.getApplication()).grantPermissions(WRITE);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
	}

	@Test
	public void grantedSaveWritesTheImageIntoTheAlbum()
	{
		ShadowContentResolver resolver = shadowOf(game.getContentResolver());
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);

		photo.SavePictureToAlbum(PNG);
		assertTrue(events.isEmpty());
		answer(PackageManager.PERMISSION_GRANTED);

		assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 1"), events);
		assertEquals("DCIM/Dalrovel", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
		assertArrayEquals(PNG, written.toByteArray());
	}

	@Test
	public void deniedSaveWritesNothing()
	{
		photo.SavePictureToAlbum(PNG);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 0"), events);
		assertTrue(shadowOf(game.getContentResolver()).getInsertStatements().isEmpty());
	}
}
