/*
 * Static helpers for the SDK. The shared state is two static fields: the pending
 * XlPermissionCheck, which onRequestPermissionsResult forwards to, and the single loading dialog
 * that ShowLoadingProgress and HideLoadingProgress open and close on the UI thread. The other
 * helpers read resources, the xlSDK_Prefs preferences and system settings, and keep no state of
 * their own.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class XlUtil
{
	static final String TAG = "XlUtil";
	static final String STORE_NAME = "xlSDK_Prefs";
	static final String STORE_LANGUAGE = "language";
	static final String STORE_DEVICE_ID = "device_id";

	/** The request that waits for the system prompt's answer. */
	static XlPermissionCheck m_PermissionCheck = null;
	static ProgressDialog m_LoadingDialog = null;

	public static Context setLanguage(Context context, String language)
	{
		// The current configuration is copied so that only the locale changes; the returned
		// context carries it, and the given context stays as it was.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(Locale.forLanguageTag(language));
		return context.createConfigurationContext(config);
	}

	public static String loadLanguage(Context context)
	{
		SharedPreferences store = context.getSharedPreferences(STORE_NAME, 0);
		// With no saved language, the device default's tag, such as "en-US", is returned.
		return store.getString(STORE_LANGUAGE, Locale.getDefault().toLanguageTag());
	}

	/** 0 when the app has no such resource. */
	public static int GetResourseIdByName(Context context, String type, String name)
	{
		// Looks up the resource in the app's own package.
		return GetResourseIdByName(context, context.getPackageName(), type, name);
	}

	public static int GetResourseIdByName(Context context, String packageName, String type, String name)
	{
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An answer that arrives with no pending check is dropped.
		if (m_PermissionCheck != null)
			m_PermissionCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static String getApplicationName(Activity ac)
	{
		return ac.getPackageManager().getApplicationLabel(ac.getApplicationInfo()).toString();
	}

	public static boolean isFileExist(String path)
	{
		return new File(path).exists();
	}

	/** ANDROID_ID, or where the device gives none, an id made once and kept. */
	public static String getDeviceID(Activity ac)
	{
		String kId = Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the stored id.
		if (!TextUtils.isEmpty(kId))
			return kId;

		SharedPreferences store = ac.getSharedPreferences(STORE_NAME, 0);
		kId = store.getString(STORE_DEVICE_ID, "");
		// The UUID is made on the first call only; later calls read it back, so the id stays the
		// same until the app's data is cleared.
		if (kId.isEmpty())
		{
			kId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			store.edit().putString(STORE_DEVICE_ID, kId).commit();
		}
		return kId;
	}

	public static void ShowLoadingProgress(final Activity ac, final String text)
	{
		// Posted to the UI thread, so any thread may call it; the dialog appears after the post
		// runs, not on return.
		ac.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A call while a dialog is showing is ignored, and its text is not updated.
				if (m_LoadingDialog != null && m_LoadingDialog.isShowing())
					return;
				Log.d(TAG, "ShowLoadingProgress: " + text);
				// Indeterminate and not cancelable, so back does not close it; only
				// HideLoadingProgress does.
				m_LoadingDialog = ProgressDialog.show(ac, null, text, true, false);
			}
		});
	}

	public static void HideLoadingProgress(Activity ac)
	{
		ac.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// With no dialog open, this does nothing.
				if (m_LoadingDialog == null)
					return;
				Log.d(TAG, "HideLoadingProgress");
				m_LoadingDialog.dismiss();
				m_LoadingDialog = null;
			}
		});
	}
}
