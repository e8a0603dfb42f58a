/*
 * Shows a queue of "first view" pages one at a time as fragments inside a host activity, keeping
 * all its state in static fields. Init stores the activity and takes the page list from the
 * activity's intent; that list is built from JSON by ParseJsonArgs. showFirstView and
 * RemoveFirstView need Init to have run first, and each shows the next page not skipped for today.
 * When the queue is empty, finish reports the group and close command, either through
 * XlAccountAPI.onActivityResult or as the activity's own result, and it saves the process id so
 * that finishProcess can later kill the ":xlFirstView" process. Skip marks are stored per group
 * and id as a day of year.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XlFirstViewAPI
{
	static final String TAG = "XlFirstViewAPI";
    /**
     * One preference file holds a day of year for each skipped page; the other holds the last
     * saved process id.
     */
    static final String STORE_NAME = "xlSDK_FirstView_Prefs";
    static final String STORE_PID = "xlSDK_FirstView_Pid_Prefs";
    
	static Activity m_MainAC = null;
	static FragmentManager m_FragmentManager;
	static XlFirstViewFragment m_FirstViewFragment = null;		
	static ViewGroup m_ParentView = null;
	
	public static final String FIRSTVIEW_JSONKEY_ID = "idx";
	public static final String FIRSTVIEW_JSONKEY_URL = "url";
	public static final String FIRSTVIEW_JSONKEY_GROUP = "group";
	public static final String FIRSTVIEW_JSONKEY_CLOSE = "close";
	public static final String FIRSTVIEW_JSONKEY_SKIP = "skip";
	public static final String FIRSTVIEW_JSONKEY_NAVPOS = "nav_pos";
	public static final String FIRSTVIEW_JSONKEY_NAVSTYLE = "nav_style";
	public static final String FIRSTVIEW_JSONKEY_REOPEN = "reopen";
    
    public static final String FIRSTVIEW_FINISH_CLOSECMD = "closecmd";
    /** The pages travel to XlFirstViewActivity's own process in its starting intent. */
    static final String FIRSTVIEW_EXTRA_PAGES = "xlfirstview_pages";
    /**
     * Group given to a page whose JSON has no "group" key.
     */
    public static final String FIRSTVIEW_PATCH_BEFORE = "default";
    public static final String FIRSTVIEW_PATCH_AFTER  = "patched";
    public static final String FIRSTVIEW_LOGIN_AFTER  = "logined";
        
    /**
     * Serializable so that a list of these can travel as an intent extra.
     */
    public static class SJsonArgs implements Serializable
    {
		private static final long serialVersionUID = 1L;
		int nId = 0;
		int nReOpen = 0;
    	String kUrl;
    	String kGroup;
    	int nClose = 0;
    	int nSkip = 0;
    	int nNav_style = 0;
    	int nNav_pos = 0;
    };
    
    /**
     * The head of the queue is the next page to show. An entry leaves when it is shown or skipped,
     * and AddFirstView casts each entry to SJsonArgs.
     */
    static ArrayList<Object> m_JsonArgsList = new ArrayList<Object>();
	/**
	 * Group and id of the page most recently taken from the queue; OnSaveSkipPage builds its key
	 * from them.
	 */
	static String m_kNowGroup;
	static int m_nNowGroupID;
    
    public static void Init(Activity main_ac)
    {
		m_MainAC = main_ac;
		m_FragmentManager = m_MainAC.getFragmentManager();
		// The extra is copied into a new list, so removing pages leaves the intent's list
		// untouched; a missing or non-ArrayList extra keeps the current queue.
		Object pages = main_ac.getIntent().getSerializableExtra(FIRSTVIEW_EXTRA_PAGES);
		if (pages instanceof ArrayList)
			m_JsonArgsList = new ArrayList<Object>((ArrayList<?>)pages);
    }

    /**
     * Missing numeric keys become 0 and a missing "url" becomes an empty string. An array element
     * that is not an object makes getJSONObject throw JSONException.
     */
    static ArrayList<Object> ParseJsonArgs(JSONArray pages) throws JSONException
    {
    	ArrayList<Object> list = new ArrayList<Object>();
    	for (int i = 0; i < pages.length(); i++)
    	{
    		JSONObject page = pages.getJSONObject(i);
    		SJsonArgs Args = new SJsonArgs();
    		Args.nId = page.optInt(FIRSTVIEW_JSONKEY_ID);
    		Args.kUrl = page.optString(FIRSTVIEW_JSONKEY_URL);
    		Args.kGroup = page.optString(FIRSTVIEW_JSONKEY_GROUP, FIRSTVIEW_PATCH_BEFORE);
    		Args.nClose = page.optInt(FIRSTVIEW_JSONKEY_CLOSE);
    		Args.nSkip = page.optInt(FIRSTVIEW_JSONKEY_SKIP);
    		Args.nNav_pos = page.optInt(FIRSTVIEW_JSONKEY_NAVPOS);
    		Args.nNav_style = page.optInt(FIRSTVIEW_JSONKEY_NAVSTYLE);
    		Args.nReOpen = page.optInt(FIRSTVIEW_JSONKEY_REOPEN);
    		list.add(Args);
    	}
    	return list;
    }
    
    public static void showFirstView(ViewGroup parentView)
	{
		if (m_MainAC == null) return;
		// Only one fragment is shown at a time, so calls made while one is showing are ignored.
		if (m_FirstViewFragment != null) return;
		
		m_ParentView = parentView;
		if (AddFirstView(m_ParentView) == false)
		{
			// When nothing is left to show, the result uses close command 0 and the group of the
			// last page skipped. If the queue was already empty, it uses whatever group was set
			// before.
			finish(m_kNowGroup, 0);
		}
	}

	public static boolean AddFirstView(ViewGroup parentView)
	{
		if (m_MainAC == null) return false;
		
		SJsonArgs Args = null;
		// Adding a fragment needs a container id, so a parent with no id (-1) is given id 1.
		if (parentView.getId() == -1) parentView.setId(1);
		
		Log.d(TAG, "JsonArgsList size: " + m_JsonArgsList.size());
		// Skip pages the user has already dismissed for today
		while (m_JsonArgsList.size() > 0)
		{
			Args = (SJsonArgs)m_JsonArgsList.get(0);
			
			m_kNowGroup = Args.kGroup;
			m_nNowGroupID = Args.nId;
			// For a page with group "patched" and idx 2, the key is "patched2"; if today's day of
			// year is stored under that key, the page is dropped and the loop looks at the next
			// one.
			if (OnCheckSkiped(m_MainAC, m_kNowGroup, m_nNowGroupID) == false)
				break;
			
			m_JsonArgsList.remove(Args);
			Args = null;
		}
		
		// Args is null here only when the loop emptied the queue.
		if (Args == null)  
			return false;

	   	Bundle b = new Bundle();
		b.putInt(FIRSTVIEW_JSONKEY_ID, Args.nId);
		b.putString(FIRSTVIEW_JSONKEY_URL, Args.kUrl);
		b.putString(FIRSTVIEW_JSONKEY_GROUP, Args.kGroup);
		b.putInt(FIRSTVIEW_JSONKEY_CLOSE, Args.nClose);
		b.putInt(FIRSTVIEW_JSONKEY_SKIP, Args.nSkip);
		b.putInt(FIRSTVIEW_JSONKEY_NAVPOS, Args.nNav_pos);
		b.putInt(FIRSTVIEW_JSONKEY_NAVSTYLE, Args.nNav_style);
		b.putInt(FIRSTVIEW_JSONKEY_REOPEN, Args.nReOpen);
		
		m_FirstViewFragment = new XlFirstViewFragment(m_MainAC);
		m_FirstViewFragment.setArguments(b);
		// commitAllowingStateLoss lets the transaction go through even after the activity has
		// saved its state, accepting that it may be lost on restore.
		m_FragmentManager.beginTransaction().add(parentView.getId(), m_FirstViewFragment, "XlFirstViewFragment").commitAllowingStateLoss();
		
		// The page leaves the queue once it is handed to a fragment, so each page is shown at most
		// once per run.
		m_JsonArgsList.remove(Args);
		
		return true;
	}

	public static void RemoveFirstView(String group, int closecmd)
	{
		if (m_MainAC == null) return;
		
		if (m_FirstViewFragment != null) 
		{
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();
			m_FirstViewFragment = null;
		}
		
		// With no further page to show, the result is the closed page's.
		if (AddFirstView(m_ParentView) == false)
		{
			finish(group, closecmd);
		}
	}
	
	public static void finish(String group, int closecmd)
	{
		if (m_MainAC == null) return;
		
		if (m_FirstViewFragment != null) 
		{
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();
			m_FirstViewFragment = null;
		}
		
		Intent intent = new Intent();
		intent.putExtra(FIRSTVIEW_JSONKEY_GROUP, group);		
		intent.putExtra(FIRSTVIEW_FINISH_CLOSECMD, closecmd);
		// In fragment mode the result goes straight to XlAccountAPI and the host activity stays
		// open.
		if (XlAccountAPI.m_bIsFragment)
		{
			XlAccountAPI.onActivityResult(XlAccountAPI.REQUEST_FIRSTVIEW, Activity.RESULT_OK, intent);
		}
		else 
			{
			m_MainAC.setResult(Activity.RESULT_OK, intent);
			m_MainAC.finish();
			// The pid is saved after finish, so that finishProcess, called from onDestroy, can
			// find this process later.
			SavePID(m_MainAC, android.os.Process.myPid());
		}
	}
	
	public static void onDestroy(Activity cur_ac)
	{
		if (cur_ac == null) return;
		finishProcess(cur_ac);
	}

	static void SavePID(Activity main_ac,  int Pid)
	{
		if (main_ac == null) return;
		SharedPreferences store = main_ac.getSharedPreferences(STORE_PID, 0);
        SharedPreferences.Editor editor = store.edit();
        editor.putInt("pid", Pid);
        editor.commit();
	}
	
	static int GetPID(Activity main_ac)
	{
		SharedPreferences store = main_ac.getSharedPreferences(STORE_PID, 0);
		return store.getInt("pid", 0);
	}
	
	public static void finishProcess(Activity cur_ac)
	{
		// A process is killed only if it has both the saved pid and the name package +
		// ":xlFirstView". A saved 0 matches no running entry, so nothing is killed.
		int nPid = GetPID(cur_ac);
		String kProcessName = cur_ac.getPackageName() + ":xlFirstView"; 
		Log.d(TAG, "try kill process: " + kProcessName + " pid:" + nPid);
		
		ActivityManager am = (ActivityManager)cur_ac.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		for(RunningAppProcessInfo kItem : processInfoList)
		{
			if (kItem.pid != nPid) continue;
			String name = kItem.processName;
			if (!TextUtils.isEmpty(name) && name.contentEquals(kProcessName))
			{
	    		Log.d(TAG, "finish process: " + kProcessName + " pid:" + nPid);
		    	// The saved pid is reset before the kill, so a second call finds no match.
		    	SavePID(cur_ac, 0);
		    	android.os.Process.killProcess(nPid);
		    	break;
			}
		}
	}
	
	public static void OnSaveSkipPage()
	{
		String kViewKey = m_kNowGroup + m_nNowGroupID;
		int nDayOfYear = getDayOfYear();
		saveSkipPage(m_MainAC, kViewKey, nDayOfYear);
	}
	
	static boolean OnCheckSkiped(Activity main_ac, String group, int idx)
	{		
		String kViewKey = group + idx;
		int oldDayOfYear = getSkipPage(main_ac, kViewKey);
		// 0 is getInt's default and means "never skipped". DAY_OF_YEAR starts at 1, so a stored
		// mark is never 0.
		if (oldDayOfYear == 0)
			return false;
		
		int nDayOfYear = getDayOfYear();
		if (oldDayOfYear == nDayOfYear)
			return true;
		
		// A mark from any other day is deleted, and the page is shown again.
		removeSkipPage(main_ac, kViewKey);
		return false;
	}
	
	static int getDayOfYear()
    {
		// Gives 1 to 365, or 366 in a leap year, in the device's default time zone.
		int nDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Log.i(TAG, "dayofyear: " + nDayOfYear);
        return nDayOfYear;
    }
      
    static void saveSkipPage(Activity main_ac, String viewkey, int nDayOfYear)
    {
        SharedPreferences store = main_ac.getSharedPreferences(STORE_NAME, 0);
        SharedPreferences.Editor editor = store.edit();
        editor.putInt(viewkey, nDayOfYear);
        // commit writes synchronously, so the mark is on disk before the method returns.
        editor.commit();
    }
    
    static int getSkipPage(Activity main_ac, String viewkey)
    {
        SharedPreferences store = main_ac.getSharedPreferences(STORE_NAME, 0);
        return store.getInt(viewkey, 0);
    }

    static void removeSkipPage(Activity main_ac, String viewkey)
    {
    	SharedPreferences store = main_ac.getSharedPreferences(STORE_NAME, 0);
        SharedPreferences.Editor editor = store.edit();
        editor.remove(viewkey);
        editor.commit();
    }

    public static void clearSkipPage(Activity main_ac)
    {
    	SharedPreferences store = main_ac.getSharedPreferences(STORE_NAME, 0);
        SharedPreferences.Editor editor = store.edit();
        // Clearing the file removes every skip mark, so all pages show again.
        editor.clear();
        editor.commit();
    }
}
