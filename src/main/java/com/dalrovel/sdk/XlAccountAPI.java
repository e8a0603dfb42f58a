package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry for the game: Init with the game's activity, the event channel to the game, the
 * account id and the requests to the SDK's server.
 */
public class XlAccountAPI
{
	public interface OnEventListener
	{
		void onEventCall(String strEventName, String... varvalue);
	}

	final static String TAG = "XlAccountAPI";
	public static final String XL_EVENT_FIRSTVIEW_FINISH = "firstview_finish";
	static final int REQUEST_FIRSTVIEW = 6009;

	public static XlAccountAPI m_Inst = null;
	public static boolean m_bIsFragment = false;
	public static ViewGroup m_ParentView = null;
	/** The logged-in account; the login sets it. */
	public static String m_kUserID = "";
	static Activity m_MainAC = null;
	OnEventListener m_OnEventListener = null;

	/**
	 * With the integer resource xllogin_subview at 1 the SDK shows its screens inside the game's
	 * content view instead of in its own activities.
	 */
	public static XlAccountAPI Init(Activity main_ac)
	{
		m_MainAC = main_ac;
		if (m_Inst == null)
			m_Inst = new XlAccountAPI();

		int nSubviewId = XlUtil.GetResourseIdByName(main_ac, "integer", "xllogin_subview");
		m_bIsFragment = nSubviewId != 0 && main_ac.getResources().getInteger(nSubviewId) == 1;
		m_ParentView = m_bIsFragment ? main_ac.findViewById(android.R.id.content) : null;
		Log.i(TAG, "Init fragment mode: " + m_bIsFragment);
		return m_Inst;
	}

	public void setOnEventListener(OnEventListener ol)
	{
		m_OnEventListener = ol;
	}

	public void notifyOnEventListener(String strEventName, String... varvalue)
	{
		if (m_OnEventListener != null)
			m_OnEventListener.onEventCall(strEventName, varvalue);
	}

	public static String GetUserID()
	{
		return m_kUserID;
	}

	/** The game forwards its activity results here. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if (requestCode == REQUEST_FIRSTVIEW && m_Inst != null)
		{
			String group = data != null ? data.getStringExtra(XlFirstViewAPI.FIRSTVIEW_JSONKEY_GROUP) : null;
			int closecmd = data != null ? data.getIntExtra(XlFirstViewAPI.FIRSTVIEW_FINISH_CLOSECMD, 0) : 0;
			m_Inst.notifyOnEventListener(XL_EVENT_FIRSTVIEW_FINISH, group == null ? "" : group, Integer.toString(closecmd));
			// The first view ran in its own process, which is no longer needed.
			if (!m_bIsFragment)
				XlFirstViewAPI.onDestroy(m_MainAC);
		}
	}

	/**
	 * Shows the notice pages, a JSON array of objects with the keys FIRSTVIEW_JSONKEY_*, one by
	 * one; the listener hears XL_EVENT_FIRSTVIEW_FINISH when the last one closes.
	 */
	public static void ShowFirstView(String kJsonPages)
	{
		ArrayList<Object> pages;
		try
		{
			pages = XlFirstViewAPI.ParseJsonArgs(new JSONArray(kJsonPages));
		}
		catch (JSONException e)
		{
			Log.e(TAG, "ShowFirstView: pages are not a JSON array");
			return;
		}
		if (m_bIsFragment)
		{
			XlFirstViewAPI.m_JsonArgsList = pages;
			XlFirstViewAPI.Init(m_MainAC);
			XlFirstViewAPI.showFirstView(m_ParentView);
		}
		else
		{
			Intent intent = new Intent(m_MainAC, XlFirstViewActivity.class);
			intent.putExtra(XlFirstViewAPI.FIRSTVIEW_EXTRA_PAGES, pages);
			m_MainAC.startActivityForResult(intent, REQUEST_FIRSTVIEW);
		}
	}

	public static void MakeArg(HashMap<String, String> args, int key, String value)
	{
		args.put(Integer.toString(key), value);
	}

	/** A request to the SDK's server at the string resource xlogin_url. */
	public static String MakeURL(int command, HashMap<String, String> args)
	{
		StringBuilder url = new StringBuilder(m_MainAC.getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "xlogin_url")));
		url.append("?cmd=").append(command);
		AppendArgs(url, args);
		return url.toString();
	}

	/** Appends each argument as "&key=value", the value URL-encoded and a missing one empty. */
	static void AppendArgs(StringBuilder url, Map<String, String> args)
	{
		try
		{
			for (Map.Entry<String, String> arg : args.entrySet())
				url.append('&').append(arg.getKey()).append('=').append(URLEncoder.encode(arg.getValue() == null ? "" : arg.getValue(), "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
