package com.dalrovel.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Event log to the SDK's log server at the string resource xllog_url. */
public class XlHttpLog
{
	final static String TAG = "XlHttpLog";

	public static void EventLog_purchase_retry(String sku, String orderId, String profileId)
	{
		if (XlAccountAPI.m_MainAC == null)
		{
			Log.e(TAG, "EventLog_purchase_retry: SDK not initialised");
			return;
		}
		try
		{
			String kUrl = XlAccountAPI.m_MainAC.getString(XlUtil.GetResourseIdByName(XlAccountAPI.m_MainAC, "string", "xllog_url"))
					+ "?event=purchase_retry"
					+ "&uid=" + URLEncoder.encode(XlAccountAPI.GetUserID(), "UTF-8")
					+ "&sku=" + URLEncoder.encode(sku, "UTF-8")
					+ "&orderid=" + URLEncoder.encode(orderId == null ? "" : orderId, "UTF-8")
					+ "&profileid=" + URLEncoder.encode(profileId == null ? "" : profileId, "UTF-8");
			Log.i(TAG, kUrl);
			new XlWebDataAsynTask(XlAccountAPI.m_MainAC, false).execute(kUrl);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
