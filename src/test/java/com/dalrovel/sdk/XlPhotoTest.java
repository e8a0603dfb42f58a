/*
 * Tests saving image bytes to the photo album through XlPhoto, which waits for the write-storage
 * permission before writing. Robolectric records the permission prompt as an activity started for
 * result. The test answers it by passing back an intent holding the permission names and results,
 * then checks the save-state event (1 when the write happened, 0 when it did not) and what reached
 * the content resolver. The singleton is cleared before each test, so every instance is bound to
 * that test's fresh game activity.
 */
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

@RunWith(RobolectricTestRunner.class)
public class XlPhotoTest
{
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * A short byte array; the tests check that it reaches the album unchanged, byte for byte.
	 */
	static final byte[] PNG = {(byte)0x89, 'P', 'N', 'G', 1, 2, 3};
	Activity game;
	XlPhoto photo;
	List<String> events = new ArrayList<>();
	/**
	 * Collects whatever XlPhoto writes to the image row registered in setUp.
	 */
	ByteArrayOutputStream written = new ByteArrayOutputStream();

	@Before
	public void setUp()
	{
		XlPhoto.m_Inst = null;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		photo = XlPhoto.getInstance(game);
		photo.setOnEventListener((name, values) -> events.add(name + " " + String.join(",", values)));
		// Output opened on the image URI with id 1 lands in `written`, and the tests expect the
		// save to write to that row.
		shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
	}

	/** The prompt that the save asked for, answered, and passed on by the game's activity. */
	void answer(int result)
	{
		// The save must have asked for the permission with request code 1003.
		assertEquals(1003, shadowOf(game).getLastRequestedPermission().requestCode);
		// The grant is also recorded on the application, so a permission check made after the
		// reply finds it granted.
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(game.getApplication()).grantPermissions(WRITE);
		// The reply goes back to the prompt intent that the save started for result.
		reply(shadowOf(game).getNextStartedActivityForResult().intent, new String[]{WRITE}, new int[]{result});
	}

	void reply(Intent prompt, String[] names, int[] results)
	{
		// These two extras carry the answer the way the platform's permission prompt returns it.
		// receiveResult routes them into the game activity, which passes them on.
		shadowOf(game).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	@Test
	public void grantedSaveWritesTheImageIntoTheAlbum()
	{
		photo.SavePictureToAlbum(PNG);
		// Nothing is reported until the prompt is answered.
		assertTrue(events.isEmpty());
		answer(PackageManager.PERMISSION_GRANTED);

		assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 1"), events);
		// The inserted row must name DCIM/Dalrovel as its relative path.
		assertEquals("DCIM/Dalrovel", shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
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

	@Test
	public void interruptedPromptWaitsForTheUsersAnswer()
	{
		photo.SavePictureToAlbum(PNG);
		Intent prompt = shadowOf(game).getNextStartedActivityForResult().intent;
		// Empty name and result arrays stand for a prompt that closed without an answer. XlPhoto
		// reports nothing and keeps waiting.
		reply(prompt, new String[0], new int[0]);
		assertTrue(events.isEmpty());

		// A second reply to the same prompt intent completes the save that is still pending.
		shadowOf(game.getApplication()).grantPermissions(WRITE);
		reply(prompt, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 1"), events);
		assertArrayEquals(PNG, written.toByteArray());
	}
}
