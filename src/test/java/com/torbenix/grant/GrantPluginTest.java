package com.torbenix.grant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dalrovel.unityactivity.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrantPluginTest
{
	static final String MIC = Manifest.permission.RECORD_AUDIO;
	static final String REQUEST = "{\"callbackid\":7,\"permissions\":[\"" + MIC + "\"],\"title\":\"Mic\",\"msg\":\"For voice chat\","
			+ "\"okBtn\":\"OK\",\"cancelBtn\":\"No\",\"rejectTitle\":\"Denied\",\"rejectMsg\":\"Needed\",\"rejectOkBtn\":\"Ask again\","
			+ "\"rejectCancelBtn\":\"Leave\",\"titleGoSet\":\"Settings\",\"msgGoSet\":\"Turn it on\",\"okBtnGoSet\":\"Settings\",\"cancelBtnGoSet\":\"Leave\"}";
	ActivityController<GameActivity> game;
	Activity activity;

	@Before
	public void setUp()
	{
		game = Robolectric.buildActivity(GameActivity.class).setup();
		activity = game.get();
		GrantPlugin.Initialize("PermissionGO");
	}

	/** Accepts the explanation dialog and answers the prompt that GrantFragment asks. */
	void answerPrompt(int result)
	{
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Mic", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(activity.getApplication()).grantPermissions(MIC);
		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{MIC})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("UnitySendMessage"))
				messages.add(item.msg);
		return messages;
	}

	@Test
	public void grantThroughFragmentSendsRet0()
	{
		assertEquals(PackageManager.PERMISSION_DENIED, GrantPlugin.GetPermissionState(MIC));
		GrantPlugin.CheckPermission(REQUEST);
		answerPrompt(PackageManager.PERMISSION_GRANTED);

		assertEquals(List.of("UnitySendMessage PermissionGO.onCheckPermissionResult({\"ret\":\"0\",\"callbackid\":7})"), unityMessages());
		assertEquals(PackageManager.PERMISSION_GRANTED, GrantPlugin.GetPermissionState(MIC));
	}

	@Test
	public void denialLeadsToRejectDialogThenRet1()
	{
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
		GrantPlugin.CheckPermission(REQUEST);
		answerPrompt(PackageManager.PERMISSION_DENIED);

		AlertDialog reject = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Denied", shadowOf(reject).getTitle().toString());
		click(reject, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("UnitySendMessage PermissionGO.onCheckPermissionResult({\"ret\":\"1\",\"callbackid\":7})"), unityMessages());
	}

	@Test
	public void neverAskLeadsToSettingsDialogThenRet2()
	{
		GrantPlugin.CheckPermission(REQUEST);
		answerPrompt(PackageManager.PERMISSION_DENIED);

		AlertDialog settings = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Settings", shadowOf(settings).getTitle().toString());
		click(settings, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("UnitySendMessage PermissionGO.onCheckPermissionResult({\"ret\":\"2\",\"callbackid\":7})"), unityMessages());
	}

	@Test
	public void grantedInSettingsSendsRet0WhenTheGameResumes()
	{
		GrantPlugin.CheckPermission(REQUEST);
		answerPrompt(PackageManager.PERMISSION_DENIED);
		click((AlertDialog)ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(activity.getApplication()).grantPermissions(MIC);
		game.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("UnitySendMessage PermissionGO.onCheckPermissionResult({\"ret\":\"0\",\"callbackid\":7})"), unityMessages());
	}

	@Test
	public void oneBackPressAnswersOnceAndClosesTheDialog()
	{
		GrantPlugin.CheckPermission(REQUEST);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("UnitySendMessage PermissionGO.onCheckPermissionResult({\"ret\":\"2\",\"callbackid\":7})"), unityMessages());
	}

	@Test
	public void unparsableJsonSendsNothing()
	{
		GrantPlugin.CheckPermission("{not json");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unityMessages().isEmpty());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}
}
