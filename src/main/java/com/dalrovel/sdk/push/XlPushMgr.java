/*
 * Each push is stored under the key "push_<id>" as JSON with title, text, timestamp and daily. The
 * same id is the PendingIntent request code, so setting an id again replaces its alarm and
 * cancelPush finds it. setPush stores the push, tells XlPushService with a PUSH action and sets a
 * one-shot RTC_WAKEUP alarm carrying the content; cancelPush removes all three. The on/off switch
 * lives under "switch" and is passed to the service, and resetPushEvents replays every stored push
 * to the service.
 */
package com.dalrovel.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Local push for the game: pushes are kept in preferences, timed by XlPushService and woken by an
 * AlarmManager alarm through XlPushReceiver. Every timestamp is in milliseconds since the epoch.
 */
public class XlPushMgr
{
	static final String TAG = "XlPushMgr";
	static final String STORE_NAME = "xlPushMgr_Prefs";
	static final String STORE_SWITCH = "switch";
	static final String STORE_PUSH = "push_";
	static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static void setPush(Context context, int nPushId, String sTitle, String sText, long lTimestamp, boolean bDaily)
	{
		// A daily push whose time has passed moves on by whole days to its next time.
		if (bDaily && isTimePassOrNot(lTimestamp))
		{
			// The +1 puts the result strictly in the future. For example, a push set for 09:00
			// yesterday, with now at 15:00 today, has 30 hours elapsed: 30/24 = 1, plus 1 gives 2
			// days, which is 09:00 tomorrow.
			long lDays = (System.currentTimeMillis() - lTimestamp) / DAY_MS + 1;
			lTimestamp += lDays * DAY_MS;
		}

		try
		{
			JSONObject push = new JSONObject();
			push.put("title", sTitle);
			push.put("text", sText);
			push.put("timestamp", lTimestamp);
			push.put("daily", bDaily);
			// commit writes synchronously, so the stored copy exists before the service and the
			// alarm are set.
			getStore(context).edit().putString(STORE_PUSH + nPushId, push.toString()).commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		sendPushToService(context, nPushId, lTimestamp);

		Intent alarm = getAlarmIntent(context, nPushId);
		alarm.putExtra("title", sTitle);
		alarm.putExtra("text", sText);
		alarm.putExtra("daily", bDaily);
		alarm.putExtra("timestamp", lTimestamp);
		// The match for an existing PendingIntent uses the receiver class, the action and this
		// request code, not the extras; FLAG_UPDATE_CURRENT replaces the extras of an existing
		// one, and FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent pi = PendingIntent.getBroadcast(context, nPushId, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// set is inexact from API 19 on, so the alarm can fire somewhat after lTimestamp; the
		// alarm fires once.
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, lTimestamp, pi);
		Log.d(TAG, "setPush: " + nPushId + " Date: " + getHumanTime(lTimestamp) + " daily: " + bDaily);
	}

	public static void cancelPush(Context context, int nPushId)
	{
		// Removing the stored copy keeps resetPushEvents from replaying this push.
		getStore(context).edit().remove(STORE_PUSH + nPushId).commit();

		context.startService(getServiceIntent(context, "xlPushMgr_intent_action_CANCELPUSH").putExtra("pushid", nPushId));

		// The intent is rebuilt with the same receiver, action and id that setPush used, so it
		// matches the scheduled alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, nPushId, getAlarmIntent(context, nPushId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		getAlarmManager(context).cancel(pi);
		// Cancelling the PendingIntent itself means it cannot be sent again.
		pi.cancel();
		Log.d(TAG, "cancelPush: " + nPushId);
	}

	public static void startPushService(Context context)
	{
		context.startService(new Intent(context, XlPushService.class));
	}

	public static void startPushService(Context context, String action)
	{
		context.startService(getServiceIntent(context, action));
	}

	public static boolean getPushSwitch(Context context)
	{
		// A switch that was never set reads as on.
		return getStore(context).getBoolean(STORE_SWITCH, true);
	}

	public static void setPushSwitch(Context context, boolean bEnable)
	{
		getStore(context).edit().putBoolean(STORE_SWITCH, bEnable).commit();

		// Stored pushes are kept whichever way the switch is set; only the service hears the new
		// state.
		context.startService(getServiceIntent(context, "xlPushMgr_intent_action_PUSHSWITCH").putExtra("pushsw", bEnable));
	}

	/** Hands every kept push to the service again, after it (re)starts. */
	public static void resetPushEvents(Context context)
	{
		// getAll returns every key in the store, including "switch"; getPush filters the entries.
		for (Map.Entry<String, ?> entry : getStore(context).getAll().entrySet())
		{
			JSONObject push = getPush(entry);
			// The id is cut from the key, so "push_42" gives 42. The timestamp is the stored one,
			// which setPush already moved forward for a past daily push.
			if (push != null)
				sendPushToService(context, Integer.parseInt(entry.getKey().substring(STORE_PUSH.length())), push.optLong("timestamp"));
		}
	}

	public static void showAllSavePushData(Context context)
	{
		for (Map.Entry<String, ?> entry : getStore(context).getAll().entrySet())
		{
			JSONObject push = getPush(entry);
			if (push != null)
				Log.d(TAG, String.format("saved push: %s %s %s %s daily: %b", entry.getKey(), push.optString("title"), push.optString("text"),
						getHumanTime(push.optLong("timestamp")), push.optBoolean("daily")));
		}
	}

	public static boolean isTimePassOrNot(long lTimestamp)
	{
		// A timestamp equal to now counts as passed.
		return lTimestamp <= System.currentTimeMillis();
	}

	public static String getHumanTime(long lTimestamp)
	{
		// Formatted in the device's time zone; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(lTimestamp));
	}

	static void sendPushToService(Context context, int nPushId, long lTimestamp)
	{
		context.startService(getServiceIntent(context, "xlPushMgr_intent_action_PUSH").putExtra("pushid", nPushId).putExtra("timestamp", lTimestamp));
	}

	static Intent getServiceIntent(Context context, String action)
	{
		return new Intent(context, XlPushService.class).setAction(action);
	}

	static JSONObject getPush(Map.Entry<String, ?> entry)
	{
		if (!entry.getKey().startsWith(STORE_PUSH))
			return null;
		try
		{
			// The cast relies on push keys holding strings, as setPush writes them.
			return new JSONObject((String)entry.getValue());
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	static Intent getAlarmIntent(Context context, int nPushId)
	{
		// The explicit receiver class and the ALARM action identify this push's alarm; the pushid
		// extra plays no part in the match.
		Intent intent = new Intent(context, XlPushReceiver.class);
		intent.setAction("xlPushMgr_intent_action_ALARM");
		intent.putExtra("pushid", nPushId);
		return intent;
	}

	static SharedPreferences getStore(Context context)
	{
		// Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences(STORE_NAME, 0);
	}

	static AlarmManager getAlarmManager(Context context)
	{
		return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
}
