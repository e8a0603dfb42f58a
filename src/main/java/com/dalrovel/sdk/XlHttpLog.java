/*
 * Builds a purchase_retry event URL from the log server address, the logged-in user id and the
 * purchase's sku, order id and profile id, then sends it as a GET with no listener, so the reply
 * is dropped. It needs XlAccountAPI.Init to have run first.
 */
package com.dalrovel.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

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
		// LinkedHashMap keeps the query in insertion order: uid, sku, orderid, profileid.
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put("uid", XlAccountAPI.GetUserID());
		args.put("sku", sku);
		args.put("orderid", orderId);
		args.put("profileid", profileId);
		StringBuilder url = new StringBuilder(XlAccountAPI.m_MainAC.getString(XlUtil.GetResourseIdByName(XlAccountAPI.m_MainAC, "string", "xllog_url")));
		url.append("?event=purchase_retry");
		XlAccountAPI.AppendArgs(url, args);
		Log.i(TAG, url.toString());
		// false means no loading dialog is shown.
		new XlWebDataAsynTask(XlAccountAPI.m_MainAC, false).execute(url.toString());
	}
}
