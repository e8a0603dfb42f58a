/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is the host and is not rebuilt): the current
 * activity, and UnitySendMessage, which logs each message so that a run can read it back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
