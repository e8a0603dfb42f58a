/*
 * Routes Android runtime-permission checks and requests and reports each permission's outcome to a
 * GrantCallback as granted, denied, or denied with "never ask again". Checks answer at once: below
 * API 23 every permission counts as granted, and from 23 each one is queried and classified. A
 * request stores its callback under a newly generated code in the shared static SparseArray. It
 * then hands the permission list either to the GrantFragment made by initGrantManager or to
 * GrantActivity through intent extras. onRequestPermissionsResult later finds the callback by that
 * code, reports each result and drops the entry.
 */
package com.torbenix.grant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class GrantManager
{
	/**
	 * Extra keys under which the permission list and request code travel to GrantActivity.
	 */
	public static final String REQUEST_CODE = "requestCode";
	public static final String REQUEST_PERMISSIONS = "requestPermission";
	/**
	 * Starts at -1 so that the first generated code is 0.
	 */
	private static int mRequestCode = -1;
	/**
	 * Callbacks still waiting for an answer, keyed by request code.
	 */
	private static SparseArray<GrantCallback> mCallbacks = new SparseArray<GrantCallback>();

	private static GrantFragment mGrantFragment = null;

	public static void initGrantManager(Activity activity)
	{
		mGrantFragment = GrantFragment.CreateGrantFragment(activity);
	}

	public static void checkPermissions(Activity activity, String[] permissions, GrantCallback callback)
	{
		// Null input returns silently, so no callback method is called at all.
		if (activity == null || permissions == null || callback == null)
		{
			return;
		}
		// Before API 23 (M) permissions are granted at install time, so nothing is queried.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			checkPermissionsBefore23(activity, permissions, callback);
		}
		else
		{
			checkPermissions23(activity, permissions, callback);
		}
	}

	private static void checkPermissionsBefore23(Activity activity,
												 String[] permissions,
												 GrantCallback callback)
	{
		for (String permission : permissions)
		{
			callback.onGranted(permission);
		}
	}

	private static void checkPermissions23(Activity activity,
										   String[] permissions,
										   GrantCallback callback)
	{
		// An empty list still produces one onGranted call, with an empty string, so the caller
		// always gets an answer.
		if (permissions.length == 0)
		{
			callback.onGranted("");
			return;
		}
		for (String permission : permissions)
		{
			int ret = 0;
			try
			{
				ret = ActivityCompat.checkSelfPermission(activity, permission);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (ret == PackageManager.PERMISSION_GRANTED)
			{
				Log.d("Unity", "checkPermissions23 Granted");
				callback.onGranted(permission);
			}
			else
			{
				// After a refusal, a false rationale flag is taken to mean the user chose "never
				// ask again".
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
				{
					Log.d("Unity", "checkPermissions23 onDenyNeverAsk");
					callback.onDenyNeverAsk(permission);
				}
				else
				{
					Log.d("Unity", "checkPermissions23 onDeny");
					callback.onDeny(permission);
				}
			}
		}
	}

	public static void requestPermissions(Activity activity, String[] permissions, GrantCallback callback, boolean useFragment)
	{
		ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));
		// The callback is registered under its code before the request goes out, so the result can
		// find it.
		int reqCode = generateRequestCode();
		mCallbacks.put(reqCode, callback);
		// The fragment path is taken only on API 23+ and only once initGrantManager has created
		// the fragment; otherwise nothing is requested here.
		if (useFragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (mGrantFragment != null)
			{
				mGrantFragment.ProcessRequests(permissionList, reqCode);
			}
		}
		else
		{
			// GrantActivity receives the list and the code as extras and must pass that code back
			// with the result.
			Intent intent = new Intent();
			intent.setClass(activity, GrantActivity.class);
			intent.putStringArrayListExtra(REQUEST_PERMISSIONS, permissionList);
			intent.putExtra(REQUEST_CODE, reqCode);
			activity.startActivity(intent);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes that are unknown or already answered are ignored.
		GrantCallback rawCb = mCallbacks.get(requestCode);
		if (rawCb != null)
		{
			// permissions and grantResults are read in parallel by index, one callback per entry.
			for (int i = 0; i < permissions.length; i++)
			{
				String permission = permissions[i];
				int ret = grantResults[i];
				if (ret == PackageManager.PERMISSION_GRANTED)
				{
					rawCb.onGranted(permission);
				}
				else
				{
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
					{
						rawCb.onDenyNeverAsk(permission);
					}
					else
					{
						rawCb.onDeny(permission);
					}
				}
			}
			// Removed after delivery, so a second result for the same code does nothing.
			mCallbacks.remove(requestCode);
		}
	}

	/**
	 * Codes cycle through 0..300: from 300 the counter goes to 301 and is reset to 0. A callback
	 * still pending when its code comes round again is replaced by put.
	 */
	private static int generateRequestCode()
	{
		mRequestCode ++;
		if (mRequestCode > 300)
		{
			mRequestCode = 0;
		}
		return mRequestCode;
	}
}
