/*
 * Runs a sticky background service that keeps an in-memory map of pending push ids and their
 * timestamps, and turns alarm intents into notifications. XlPushMgr sends intents whose action
 * picks the handler in onStartCommand. PUSH records an id, and CANCELPUSH removes it. ALARM shows
 * a notification only if the id is still recorded and pushes are switched on. SHOWEVENTS logs
 * everything, and PUSHSWITCH sets the switch. Because the map is not persisted, onCreate clears it
 * and asks XlPushMgr to reset its events, and onDestroy broadcasts a restart request to
 * XlPushReceiver.
 */
package com.dalrovel.sdk.push;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

public class XlPushService extends Service
{
    private static final String	TAG = "XlPushService";

    /**
     * Starts true, but onCreate replaces it with the stored switch; PUSHSWITCH intents change it
     * only for this running instance.
     */
    private boolean             m_bPushEnable = true;
	/**
	 * Keys are push ids as decimal strings (push 7 is stored as "7"); values are the timestamps
	 * taken from the PUSH intent.
	 */
	private Map<String, Long>	m_TimerMap;

	public XlPushService()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");

        if(m_TimerMap == null)
        {
			m_TimerMap = new HashMap<>();
		}
		resetPushEvents();
    }

	/**
	 * Clears recorded timers before reloading the switch and letting XlPushMgr reset its events.
	 */
	void resetPushEvents()
	{
		cancelAllPushTimerEvent();
		m_bPushEnable = XlPushMgr.getPushSwitch(getApplicationContext());
		XlPushMgr.resetPushEvents(getApplicationContext());
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		// The system delivers a null intent when it recreates a sticky service, so this case only
		// logs.
		if(intent == null)
		{
			Log.d(TAG, "onStartCommand intent = null");
		}
		else
		{
			String action = intent.getAction();
			Log.d(TAG, "onStartCommand action = " + action);
			if(action != null)
			{
				// Unknown actions match no case and are ignored.
				switch(action)
				{
					case "xlPushMgr_intent_action_PUSH":
						setPushTimerEvent(intent);
						break;
					case "xlPushMgr_intent_action_CANCELPUSH":
						cancelPushTimerEvent(intent);
						break;
					case "xlPushMgr_intent_action_ALARM":
						alarmPushEvent(intent);
						break;
					case "xlPushMgr_intent_action_SHOWEVENTS":
						XlPushMgr.showAllSavePushData(getApplicationContext());
						showAllPushTimerEvent();
						break;
					case "xlPushMgr_intent_action_PUSHSWITCH":
						setPushEnable(intent);
						break;
				}
			}
		}
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and resets the timers.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
		cancelAllPushTimerEvent();
        broadcastRestart();
    }

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.d(TAG, "onTaskRemoved");
		// Stopping here leads to onDestroy, which sends the restart broadcast.
		stopSelf();
	}

	void broadcastRestart()
    {
		Log.d(TAG, "broadcastRestart");

    	Intent intent = new Intent(getApplicationContext(), XlPushReceiver.class);
        intent.setAction("xlPushMgr_intent_action_SERVICE_RESTART");
        sendBroadcast(intent);
    }

    /**
     * A missing pushsw key reads as false and turns pushes off.
     */
    void setPushEnable(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		m_bPushEnable = bundle.getBoolean("pushsw");

		Log.d(TAG, "setPushEnable: " + m_bPushEnable);
	}


	 /**
	  * Past timestamps are rejected before anything changes; otherwise any earlier entry for the
	  * id is dropped, so each id holds one timestamp.
	  */
	 void setPushTimerEvent(Intent intent)
	 {
		 Bundle	bundle = intent.getExtras();

		 int 		nPushId = bundle.getInt("pushid");
		 long		lTimestamp = bundle.getLong("timestamp");

		 if(XlPushMgr.isTimePassOrNot(lTimestamp))
		 {
			 Log.e(TAG, "setPushTimerEvent passed: " + nPushId + " Date: " + XlPushMgr.getHumanTime(lTimestamp));
			 return;
		 }

		 cancelPushTimerEvent(nPushId + "");
		 m_TimerMap.put(nPushId + "", lTimestamp);
		 Log.d(TAG, "setPushTimerEvent: " + nPushId + " Date: " + XlPushMgr.getHumanTime(lTimestamp));
	 }

	 void cancelPushTimerEvent(Intent intent)
	 {
		 Bundle	bundle = intent.getExtras();
		 int 	nPushId = bundle.getInt("pushid");
		 cancelPushTimerEvent(nPushId + "");
	 }

	/**
	 * Removing an absent id does nothing; an UnsupportedOperationException is logged rather than
	 * thrown.
	 */
	void cancelPushTimerEvent(String sPushId)
	{
		if(m_TimerMap != null && !m_TimerMap.isEmpty())
		{
			try
			{
				if (m_TimerMap.remove(sPushId) != null)
				{
					Log.d(TAG, "cancelPushTimerEvent: " + sPushId);
				}
			}
			catch(UnsupportedOperationException e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Logs each key, then clears, so the map is empty afterwards.
	 */
	void cancelAllPushTimerEvent()
	{
		if(m_TimerMap != null && !m_TimerMap.isEmpty())
		{
			for(Map.Entry<String,Long> entry: m_TimerMap.entrySet())
			{
				Log.d(TAG, "cancelAllPushTimerEvent: " + entry.getKey());
			}

			m_TimerMap.clear();
		}
	}

	void showAllPushTimerEvent()
	{
		if(m_TimerMap == null)
		{
			return;
		}

		Log.d(TAG, "on scheduled PushTimerEvent count: " + m_TimerMap.size());
		for(Map.Entry<String,Long> entry: m_TimerMap.entrySet())
		{
			Log.d(TAG, String.format("on scheduled PushTimerEvent: %s %s", entry.getKey(), XlPushMgr.getHumanTime(entry.getValue())));
		}
	}

	void alarmPushEvent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		int nPushId = bundle.getInt("pushid");
		String sTitle = bundle.getString("title");
		String sText = bundle.getString("text");
		boolean bDaily = bundle.getBoolean("daily");
		long lTimestamp = bundle.getLong("timestamp");

		if(m_bPushEnable)
		{
			// An id that was cancelled, or lost when a restart cleared the map, produces no
			// notification.
			if(m_TimerMap != null && m_TimerMap.containsKey(nPushId + ""))
			{
				boolean bPlaySound = true;
				ShowNotification(getApplicationContext(), nPushId, sTitle, sText, bDaily, bPlaySound, lTimestamp);
			}
		}
		else
		{
			Log.d(TAG, nPushId + " Notification on Disable");
		}

		// The alarm is cancelled whether or not anything was shown; a daily push is then set again
		// with the same title, text and timestamp.
		XlPushMgr.cancelPush(getApplicationContext(), nPushId);
		// Daily pushes are scheduled again
		if(bDaily)
		{
			XlPushMgr.setPush(getApplicationContext(), nPushId, sTitle, sText, lTimestamp, bDaily);
		}
	}

    /**
     * Reads the start_activity meta-data of this service's manifest entry; the result is "" only
     * if NameNotFoundException is caught, and null if the key is absent.
     */
    String GetMetaData(Context context)
    {
        ComponentName cn = new ComponentName(context, XlPushService.class);
        ServiceInfo info = null;
        String start_activity = "";
        try
        {
            info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
            start_activity = info.metaData.getString("start_activity");

        }
        catch (PackageManager.NameNotFoundException e)
		{
            e.printStackTrace();
        }

        return start_activity;
    }

	/**
	 * Posts one notification under id nId on client_default_channel, so a later call with the same
	 * id replaces it.
	 */
	@SuppressLint("InlinedApi")
	void ShowNotification(Context context, int nId, String sTitle, String sText, boolean bOngoing, boolean bPlaySound, long lTimestamp)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "client_default_channel");
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // getIdentifier returns 0 for a missing name, which triggers the fallback to app_icon.
        int identifier = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        if(identifier == 0)
		{
            identifier = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), identifier);
		if(largeIcon != null)
		{
			builder.setLargeIcon(largeIcon);
		}

		// From Lollipop on, the small icon is the ic_push_small drawable, tinted by the
		// xlpush_small_icon_color string if it exists (for example "#FF0000"); older versions
		// reuse the launcher icon.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int smallIcon = context.getResources().getIdentifier("ic_push_small", "drawable", context.getPackageName());
			builder.setSmallIcon(smallIcon);

			int xlpush_small_icon_color = context.getResources().getIdentifier("xlpush_small_icon_color", "string", context.getPackageName());
			if(xlpush_small_icon_color != 0)
			{
				String sColor = context.getResources().getString(xlpush_small_icon_color);
				// Color.parseColor throws IllegalArgumentException if the string is not a valid
				// colour.
				builder.setColor(Color.parseColor(sColor));
			}
		}
		else
		{
			builder.setSmallIcon(identifier);
		}

		builder.setContentTitle(sTitle);
		builder.setContentText(sText);

		builder.setAutoCancel(true);

		builder.setTicker(sTitle);
		builder.setContentInfo(nId + "");

		if(bPlaySound)
		{
			Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(notificationSoundUri);
		}

		String start_activity = "";
		try
		{
			start_activity = GetMetaData(context);
			// If the class cannot be loaded, the notification is still posted but has no tap
			// action.
			Class<?> cls = Class.forName(start_activity);
			Intent notificationIntent = new Intent(context, cls);

			// Using the push id as the request code gives each push its own PendingIntent.
			PendingIntent intent = PendingIntent.getActivity(context, nId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(intent);

		}
		catch (ClassNotFoundException e)
		{
			Log.e(TAG, e.getLocalizedMessage());
		}

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a channel must exist before notify; creating an existing channel
        // again only updates it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
			NotificationChannel channel = new NotificationChannel("client_default_channel", "Client Notification", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

		manager.notify(nId, builder.build());
		Log.d(TAG, "ShowNotification: " + nId + " " + XlPushMgr.getHumanTime(lTimestamp) + " start_activity: " + start_activity + " API: " + Build.VERSION.SDK_INT);
	}
}
