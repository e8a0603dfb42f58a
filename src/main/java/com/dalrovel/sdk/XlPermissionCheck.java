/*
 * RequestPermission answers at once when the permission is already held. Otherwise it records the
 * request code, registers itself in XlUtil.m_PermissionCheck and shows the system prompt. The
 * activity passes the answer through XlUtil.onRequestPermissionsResult to
 * onRequestPermissionsResult, which builds one result string per permission and notifies the
 * listener.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Asks for one permission and reports each answer as "permission:1" (granted) or "permission:0",
 * with the request code.
 */
public class XlPermissionCheck
{
	public interface OnEventListener
	{
		void onEventCall(int nRet, String... strPermission);
	}

	final static String TAG = "XlPermissionCheck";
	Activity m_MainAC = null;
	OnEventListener m_OnEventListener = null;
	/**
	 * -1 means no request is pending.
	 */
	int m_nRequestCode = -1;

	public XlPermissionCheck(Activity ac)
	{
		m_MainAC = ac;
	}

	public void setOnEventListener(OnEventListener ol)
	{
		m_OnEventListener = ol;
	}

	void notifyOnEventListener(int nRet, String... strPermission)
	{
		if (m_OnEventListener != null)
			m_OnEventListener.onEventCall(nRet, strPermission);
	}

	public void RequestPermission(String permission, int requestCode)
	{
		if (ActivityCompat.checkSelfPermission(m_MainAC, permission) == PackageManager.PERMISSION_GRANTED)
		{
			// When the permission is already held, no prompt is shown and nothing is left pending.
			notifyOnEventListener(requestCode, permission + ":1");
			return;
		}
		Log.d(TAG, "RequestPermission: " + permission + " code: " + requestCode);
		m_nRequestCode = requestCode;
		// The slot is static, so only one request waits at a time, and a newer XlPermissionCheck
		// replaces this one.
		XlUtil.m_PermissionCheck = this;
		ActivityCompat.requestPermissions(m_MainAC, new String[]{permission}, requestCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the pending request is answered, and only once; an interrupted prompt answers with no
		// permissions and leaves it pending.
		if (requestCode != m_nRequestCode || permissions.length == 0)
			return;
		m_nRequestCode = -1;
		// The slot is cleared only if it still points here, so a newer instance's request stays
		// registered.
		if (XlUtil.m_PermissionCheck == this)
			XlUtil.m_PermissionCheck = null;

		String[] results = new String[permissions.length];
		for (int i = 0; i < permissions.length; i++)
		{
			// A missing grant entry counts as denied; for example, a denied CAMERA gives
			// "android.permission.CAMERA:0".
			boolean bGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			results[i] = permissions[i] + (bGranted ? ":1" : ":0");
		}
		notifyOnEventListener(requestCode, results);
	}
}
