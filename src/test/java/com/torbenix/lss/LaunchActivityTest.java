package com.torbenix.lss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalrovel.unityactivity.GameActivity;
import com.torbenix.grant.GrantActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest
{
	static final String[] ESSENTIAL = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Opens the launcher, accepts its explanation dialog and answers the system prompt. */
	static ActivityController<LaunchActivity> launchAndAnswer(int result)
	{
		return answer(Robolectric.buildActivity(LaunchActivity.class).setup(), result);
	}

	static ActivityController<LaunchActivity> answer(ActivityController<LaunchActivity> controller, int result)
	{
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Permissions needed", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		Intent ask = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(GrantActivity.class.getName(), ask.getComponent().getClassName());
		GrantActivity grant = Robolectric.buildActivity(GrantActivity.class, ask).setup().get();
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ESSENTIAL);
		Intent prompt = shadowOf(grant).getNextStartedActivityForResult().intent;
		shadowOf(grant).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ESSENTIAL)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertUnityStarted(LaunchActivity launcher)
	{
		assertEquals(GameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void grantedStartsUnityAndFinishes()
	{
		assertUnityStarted(launchAndAnswer(PackageManager.PERMISSION_GRANTED).get());
	}

	@Test
	public void deniedEndsTheApp()
	{
		launchAndAnswer(PackageManager.PERMISSION_DENIED);
		AlertDialog settings = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Turn on permissions", shadowOf(settings).getTitle().toString());

		assertEquals("exit 0", exitOf(() -> click(settings, DialogInterface.BUTTON_NEGATIVE)));
	}

	/** Runs the action, which must end in System.exit, without ending this JVM; gives "exit <status>". */
	static String exitOf(Runnable action)
	{
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			action.run();
			fail("the app did not end");
			return null;
		}
		catch (SecurityException e)
		{
			return e.getMessage();
		}
		finally
		{
			System.setSecurityManager(before);
		}
	}

	@Test
	public void grantedInSettingsStartsUnityOnReturn()
	{
		ActivityController<LaunchActivity> controller = launchAndAnswer(PackageManager.PERMISSION_DENIED);
		click((AlertDialog)ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ESSENTIAL);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertUnityStarted(controller.get());
	}
}
