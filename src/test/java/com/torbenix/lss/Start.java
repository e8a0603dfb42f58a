package com.torbenix.lss;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.dalrovel.unityactivity.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as Android would: the launcher, its permission dialog and the
 * system prompt, answered as a user would (-Danswer=deny to refuse), then the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		boolean bGrant = !"deny".equals(System.getProperty("answer"));
		System.out.println("1. Android starts " + LaunchActivity.class.getName() + "; it shows:");
		ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class).setup();
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		System.out.println("   \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
				+ " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
		System.out.println("2. The user taps " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
				+ "; the system asks for " + String.join(", ", LaunchActivityTest.ESSENTIAL) + "; the user " + (bGrant ? "allows" : "denies") + " them.");
		launcher = LaunchActivityTest.answer(launcher, bGrant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (bGrant)
		{
			Robolectric.buildActivity(GameActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
			System.out.println("3. The launcher finished (" + launcher.get().isFinishing() + ") and "
					+ UnityPlayer.currentActivity.getClass().getName() + " is running.");
			return;
		}
		AlertDialog settings = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		System.out.println("3. \"" + shadowOf(settings).getTitle() + "\": " + shadowOf(settings).getMessage()
				+ "; the user taps " + settings.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + ".");
		System.out.println("4. The launcher ends the app: " + LaunchActivityTest.exitOf(() -> LaunchActivityTest.click(settings, DialogInterface.BUTTON_NEGATIVE)));
	}
}
