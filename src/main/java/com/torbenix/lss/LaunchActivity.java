/*
 * Startup activity that shows the launch layout and runs the essential permission check through
 * PermissionCheckUtils. When the check succeeds it starts the Unity player activity named in the
 * UnityPlayerActivity string resource and finishes itself. Either kind of denial ends the process.
 */
package com.torbenix.lss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.torbenix.grant.GrantDelegate;

public class LaunchActivity extends Activity
{
	/**
	 * Kept for use inside the anonymous callback below.
	 */
	Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		// requestFeature has to come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//接着绑定指定布局
		setContentView(R.layout.activity_launch);
		Log.d("LssLaunchActivity","onCreate Begin Request");
		PermissionCheckUtils.getInstance().Initialize(this);
		Log.d("LssLaunchActivity","onCreate Init Permission");
		PermissionCheckUtils.getInstance().CheckEssentialPermission(new GrantDelegate.Callback() {
			@Override
			public void onGranted() {
				Log.d("LssLaunchActivity","Check essential permission granted!");
				try
				{
					String className = mActivity.getApplicationContext().getString(R.string.UnityPlayerActivity);
					// The target class is resolved by name at runtime; if the lookup fails the
					// stack trace is printed and this screen stays open.
					Class<?> cls = Class.forName(className);
					Log.d("LssLaunchActivity","Starting activity:"+mActivity.getApplicationContext().getString(R.string.UnityPlayerActivity));
					Intent intent = new Intent(LaunchActivity.this, cls);
					startActivity(intent);
					// Finished so that Back does not return to the launch screen.
					finish();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onDeny() {
				Log.d("LssLaunchActivity","Check essential permission denied!");
				// Both denial kinds exit the process with status 0.
				System.exit(0);
			}

			@Override
			public void onDenyNeverAsk() {
				Log.d("LssLaunchActivity","Check essential permission denied!");
				System.exit(0);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Back from the app's settings: the pending check runs again.
		GrantDelegate.onResume();
	}
}
