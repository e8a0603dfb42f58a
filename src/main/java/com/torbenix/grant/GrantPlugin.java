/*
 * Unity-facing bridge for permission checks. Initialize stores the GameObject that receives
 * replies and sets up GrantManager with the current Unity activity. CheckPermission parses a JSON
 * request and passes it, with its callbackid, to GrantDelegate. onAsyncCallResponse writes that id
 * back into the result JSON and sends it to the GameObject's onCheckPermissionResult method.
 */
package com.torbenix.grant;

import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GrantPlugin
{
	private static String gameObjectName = "";
	public static void Initialize(String goName)
	{
		gameObjectName = goName;
		GrantManager.initGrantManager(UnityPlayer.currentActivity);
	}

	public static int GetPermissionState(String permission)
	{
		int result = 0;
		try
		{
			result = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.d("Unity", String.format("HasPermission : %s ? result: %d", permission, result));
		// Raw PackageManager value: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
		return result;
	}

	public static void CheckPermission(String jsonString)
	{
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject(jsonString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Unparsable JSON leaves jsonObj null, and the request is dropped with no reply to Unity.
		if (jsonObj != null)
		{
			// Stays -1 when callbackid is missing or is not an int.
			int cbId = -1;
			if (jsonObj.has("callbackid"))
			{
				try
				{
					cbId = jsonObj.getInt("callbackid");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			GrantDelegate.checkPermission(UnityPlayer.currentActivity, cbId, jsonObj, true);
		}
	}

	public static void onAsyncCallResponse(int callbackId, JSONObject json, String result)
	{
		try
		{
			// Overwrites any callbackid already in the JSON, so Unity can match the reply to its
			// request.
			json.put("callbackid", callbackId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		Log.d("Grant", String.format("AsyncCallResponse: CID: %d JSON: %s",
			callbackId, jsonStr));
		UnityPlayer.UnitySendMessage(gameObjectName,"onCheckPermissionResult", jsonStr);
	}
}
