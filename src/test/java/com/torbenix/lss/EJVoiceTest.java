package com.torbenix.lss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;

import com.dalrovel.unityactivity.GameActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EJVoiceTest
{
	Activity activity;
	String clip;
	String[] requested;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		EJVoice.Initialize("VoiceGO");
		shadowOf(Looper.getMainLooper()).idle();
		clip = new File(activity.getFilesDir(), "voice.amr").getPath();
		setMicGranted(false);
	}

	/**
	 * The microphone permission as the package manager, which EJVoice asks, holds it: Robolectric's
	 * counts every permission the manifest requests as granted, so a denied one is taken out.
	 */
	void setMicGranted(boolean bGranted)
	{
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		if (requested == null)
			requested = info.requestedPermissions;
		info.requestedPermissions = bGranted ? requested : new String[]{Manifest.permission.INTERNET};
		info.requestedPermissionsFlags = null;
		if (bGranted)
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void grantFromTheFragmentSendsPermissionChange()
	{
		assertEquals(1, EJVoice.CheckPermission(1));
		setMicGranted(true);
		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));

		assertEquals(List.of("UnitySendMessage VoiceGO.OnPermissionChange(0)"), unityMessages());
		assertEquals(0, EJVoice.CheckPermission(1));
	}

	static MediaRecorder recorder() throws ReflectiveOperationException
	{
		Field field = EJVoice.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		return (MediaRecorder)field.get(EJVoice.instance);
	}

	@Test
	public void recordThenPlayToTheEnd() throws ReflectiveOperationException
	{
		setMicGranted(true);
		assertEquals(0, EJVoice.CheckPermission(0));
		EJVoice.StartRecording(clip);
		ShadowMediaRecorder recorder = shadowOf(recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(clip, recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		EJVoice.GetRecordingAmplitude();
		assertEquals(32768, EJVoice.GetAmplitudeValueRange());
		EJVoice.StopRecording();
		assertEquals(0, EJVoice.GetRecordingAmplitude());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		EJVoice.StartPlaying(clip, 0.8f);
		EJVoice.PausePlaying();
		EJVoice.ResumePlaying();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("UnitySendMessage VoiceGO.onPlayFinish()"), unityMessages());
		EJVoice.StopPlaying();
	}

	@Test
	public void errorsReachErrorHandler()
	{
		EJVoice.CheckPermission(0);
		EJVoice.StartRecording(clip);
		// The player lets go of the talk button: a refused recording has nothing to stop.
		EJVoice.StopRecording();

		String missing = new File(activity.getFilesDir(), "missing.amr").getPath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
		EJVoice.StartPlaying(missing, 1f);
		assertEquals(List.of("UnitySendMessage VoiceGO.ErrorHandler(2)", "UnitySendMessage VoiceGO.ErrorHandler(4)"), unityMessages());
	}

	/** Android's recorder when stop() comes right after start(): it fails with a plain RuntimeException. */
	@Implements(MediaRecorder.class)
	public static class ShadowEarlyStopRecorder extends ShadowMediaRecorder
	{
		@Implementation
		@Override
		protected void stop()
		{
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = ShadowEarlyStopRecorder.class)
	public void failedStopReportsAndFreesTheRecorder() throws ReflectiveOperationException
	{
		setMicGranted(true);
		EJVoice.CheckPermission(0);
		EJVoice.StartRecording(clip);
		MediaRecorder first = recorder();
		EJVoice.StopRecording();
		assertEquals(List.of("UnitySendMessage VoiceGO.ErrorHandler(3)"), unityMessages());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());

		EJVoice.StartRecording(clip);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
	}
}
