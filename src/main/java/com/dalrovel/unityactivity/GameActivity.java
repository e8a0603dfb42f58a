package com.dalrovel.unityactivity;

import android.content.Intent;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.torbenix.grant.GrantDelegate;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, which the launcher starts: Android hands its answers to it, and it passes
 * them on to the SDK and the permission plugin.
 */
public class GameActivity extends UnityPlayerActivity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		XlAccountAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Back from the app's settings: the permission plugin's pending check runs again.
		GrantDelegate.onResume();
	}
}
