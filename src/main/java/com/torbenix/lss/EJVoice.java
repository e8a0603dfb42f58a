/*
 * Headless fragment that gives Unity static entry points for microphone recording and audio
 * playback, and reports back by UnitySendMessage to one named GameObject. Initialize must run
 * first: it creates the single instance that every static method dereferences and attaches it to
 * the current Unity activity. Permission state is cached. CheckPermission sets it and may ask for
 * RECORD_AUDIO with request code 1, and the answer arrives in onRequestPermissionsResult, which
 * notifies Unity. One MediaRecorder and one MediaPlayer are held at a time, and failures are
 * mapped by ReportError to UnityErrType codes sent to ErrorHandler.
 */
package com.torbenix.lss;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class EJVoice extends Fragment
{
	public static EJVoice instance;

	/** data consts */
	public final static String TAG = "EjoyVoice";
	public final static int maxAmplitude = 1<<15; //should be 32768 in android
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	/**
	 * Cached answer that StartRecording trusts instead of querying the system; only
	 * CheckPermission and the permission result change it.
	 */
	private PermissionState mRecordPermission;
	private String goName;

	/**
	 * getValue is the number Unity sees, both from CheckPermission and in OnPermissionChange.
	 */
	public enum PermissionState
	{
		GRANTED(0), DENIED(1), NOT_CONFIRM(2);

		private final int value;
		PermissionState(int val)
		{
			value = val;
		}
		public int getValue(){ return value; }
	}
	
	/**
	 * Internal failure reasons; they leave Java only after ReportError converts them to
	 * UnityErrType.
	 */
	public enum ErrType
	{
		NO_ERR(0),
		RECORDER_NOT_SUPPORT(1),
		RECORDER_PREPARE_FAIL(2),
		RECORDER_STOP_FAIL(3),
		PLAYER_FILE_NO_FOUND(4),
		PLAYER_PREPARE_FAIL(54);

		private final int value;
		ErrType(int val)
		{
			value = val;
		}
		public int getValue() {return value;}
	}

	/**
	 * Codes sent to Unity's ErrorHandler. ReportError emits START_RECORD_FAIL, STOP_RECORD_FAIL and
	 * START_PLAY_FAIL.
	 */
	public enum UnityErrType
	{
		NO_ERR(0),
		INITIALIZE_FAIL(1),
		START_RECORD_FAIL(2),
		STOP_RECORD_FAIL(3),
		START_PLAY_FAIL(4),
		STOP_PLAY_FAIL(5);

		private final int value;
		UnityErrType(int val)
		{
			value = val;
		}
		public int getValue() {return value;}
	}

	public static void Initialize(String GObjName)
	{
		Log.d("UNITY", "EJVoice Initialize");
		instance = new EJVoice();
		instance.goName = GObjName;
		Activity currentActivity = UnityPlayer.currentActivity;
		FragmentManager fm = currentActivity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// commit schedules the attach rather than doing it at once, so the fragment joins the
		// activity shortly after.
		transaction.add(instance, TAG);
		transaction.commit();
		// Stays unconfirmed until CheckPermission or a permission result sets it.
		instance.mRecordPermission = PermissionState.NOT_CONFIRM;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// 1 is the code CheckPermission uses. An empty grantResults, as when the request is
			// interrupted, counts as DENIED.
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					instance.mRecordPermission = PermissionState.GRANTED;
					instance.onPermissionChange();
				} else
				{
					instance.mRecordPermission = PermissionState.DENIED;
					instance.onPermissionChange();
				}
			}
		}
	}

	private void onPermissionChange()
	{
		// Unity receives the state as text, e.g. "0" for GRANTED and "1" for DENIED.
		sendToUnity("OnPermissionChange", Integer.toString(mRecordPermission.getValue()));
	}

	public static int CheckPermission(int requestIfDenied)
	{
		int result = UnityPlayer.currentActivity.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO,
				UnityPlayer.currentActivity.getPackageName());
		Log.d("UNITY", "Voice Check Permission Result:" + result);
		// When a request is made the call still returns DENIED (1) at once, and the final answer
		// arrives later through OnPermissionChange.
		if(result != PackageManager.PERMISSION_GRANTED)
		{
			instance.mRecordPermission = PermissionState.DENIED;

			// Asked from this fragment, so the answer reaches its onRequestPermissionsResult.
			if(requestIfDenied>0)
				instance.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		}
		else //if granted, directly change permission state
		{
			instance.mRecordPermission = PermissionState.GRANTED;
		}
		return instance.mRecordPermission.getValue();
	}

	///////////////////////// Recorder //////////////////////////////

	public static void StartRecording(String path )
	{
		if(instance.mRecordPermission != PermissionState.GRANTED)
		{
			instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
			return;
		}
		// A recorder still held from an earlier start is let go, so the microphone is free.
		if(instance.mRecorder != null)
			instance.mRecorder.release();
		instance.mRecorder = new MediaRecorder();
		// MediaRecorder needs the source before the output format, and the format before the
		// encoder and prepare.
		instance.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 8000 Hz is the sampling rate AMR narrowband uses.
		instance.mRecorder.setAudioSamplingRate(8000);
		instance.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		instance.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		instance.mRecorder.setOutputFile( path );

		try {
			instance.mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			instance.ReportError(ErrType.RECORDER_PREPARE_FAIL);
			return;
		}

		try{
			instance.mRecorder.start();
		}catch (Exception e){
			e.printStackTrace();
			instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
		}

	}

	/**
	 * outputFormat and audioEncoder are MediaRecorder.OutputFormat and AudioEncoder constants
	 * passed through unchecked; encodingBitRate is in bits per second.
	 */
	public static void StartOptRecording(String path, int samplingRate,int encodingBitRate, int outputFormat, int audioEncoder)
	{
		if(instance.mRecordPermission != PermissionState.GRANTED)
		{
			instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
			return;
		}

		if(instance.mRecorder != null)
			instance.mRecorder.release();
		instance.mRecorder = new MediaRecorder();
		instance.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		instance.mRecorder.setAudioSamplingRate(samplingRate);
		instance.mRecorder.setAudioEncodingBitRate(encodingBitRate);
		instance.mRecorder.setOutputFormat(outputFormat);
		instance.mRecorder.setAudioEncoder(audioEncoder);
		instance.mRecorder.setOutputFile( path );

		try {
			instance.mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			//send exception message to unity
			instance.sendToUnity("ErrorHandler", e.toString());
			instance.ReportError(ErrType.RECORDER_PREPARE_FAIL);
	return;
		}

		try{
			instance.mRecorder.start();
		}catch (Exception e){
			e.printStackTrace();
			instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
		}
	}


	public static void StopRecording()
	{
		// Nothing to stop when the start was refused, e.g. without the microphone permission.
		if(instance.mRecorder == null)
			return;
		// On a failed stop the recorder is released and cleared too, so the next recording can start.
		try{
			instance.mRecorder.stop();
			instance.mRecorder.release();
			instance.mRecorder = null;
		}
		catch (RuntimeException e)
		{	//stop() called immediately after a start() throws a RuntimeException ("stop failed.")
			e.printStackTrace();
			instance.mRecorder.release();
			instance.mRecorder = null;
			instance.ReportError(ErrType.RECORDER_STOP_FAIL);
		}
	}

	/**called when update, return value between [0, 32768]
	 * If the recorder is invalid, return 0 */
	public static int GetRecordingAmplitude()
	{
		// getMaxAmplitude returns the peak since its previous call, so polling once per frame
		// gives that frame's peak.
		if( instance.mRecorder != null )
			return instance.mRecorder.getMaxAmplitude();
		else
			return 0;
	}

	public static int GetAmplitudeValueRange()
	{
		// Lets Unity normalise a reading, e.g. 16384 / 32768 = 0.5.
		return maxAmplitude;
	}

	///////////////////////// Player ////////////////////////////////

	public static void StartPlaying( String path, float volume )
	{
		//first check if last sound has been released
		if( instance.mPlayer == null )
			instance.createMediaPlayer();
		// The player is reused across clips, and reset returns it to the idle state so that a new
		// data source can be set.
		instance.mPlayer.reset();
		try {
			instance.mPlayer.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
			instance.ReportError(ErrType.PLAYER_FILE_NO_FOUND);
			return;
		}
		// The same volume goes to the left and right channels.
		instance.mPlayer.setVolume( volume, volume );
		try {
			instance.mPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			instance.ReportError(ErrType.PLAYER_PREPARE_FAIL);
			return;
		}
		// The completion listener set in createMediaPlayer reports the end of the clip to Unity.
		instance.mPlayer.start();
	}

	public static void PausePlaying(){
		// Pause and resume do nothing when no player exists.
		if(instance.mPlayer!=null)
			instance.mPlayer.pause();
	}

	public static void ResumePlaying(){
		if(instance.mPlayer!=null)
			instance.mPlayer.start();
	}
	/**only be called when you already have an instance with a clip played, else there would be a null object error. */
	public static void StopPlaying(){
		instance.mPlayer.stop();
		instance.mPlayer.release();
		// Cleared so that the next StartPlaying builds a new player.
		instance.mPlayer = null;
	}

	private void onPlayingComplete()
	{
		sendToUnity("onPlayFinish", "");
	}

	private void createMediaPlayer(){
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Runs on the instance that created the player and sends onPlayFinish with
						// an empty message.
						onPlayingComplete();
					}
				}
		);
	}

	private void ReportError(ErrType errType)
	{
		// NO_ERR sends nothing to Unity.
		if(errType == ErrType.NO_ERR)
			return;

		UnityErrType uType = null;
		// Both recorder-start reasons map to START_RECORD_FAIL (2). PLAYER_PREPARE_FAIL (54), for
		// example, maps to START_PLAY_FAIL and sends "4".
		if( (errType == ErrType.RECORDER_NOT_SUPPORT) || (errType == ErrType.RECORDER_PREPARE_FAIL) ){
			uType = UnityErrType.START_RECORD_FAIL;
		}

		if( errType == ErrType.RECORDER_STOP_FAIL ){
			uType = UnityErrType.STOP_RECORD_FAIL;
		}

		if( (errType == ErrType.PLAYER_FILE_NO_FOUND) || (errType == ErrType.PLAYER_PREPARE_FAIL) ){
			uType = UnityErrType.START_PLAY_FAIL;
		}

		// A type with no mapping leaves uType null, so no message is sent.
		if( uType != null )
			sendToUnity("ErrorHandler", Integer.toString(uType.getValue()));
	}

	private void sendToUnity(String method, String msg){
		// goName is the GameObject given to Initialize.
		UnityPlayer.UnitySendMessage(goName, method, msg);
	}
}
