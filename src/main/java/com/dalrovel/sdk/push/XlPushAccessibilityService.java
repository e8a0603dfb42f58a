/*
 * Records which app package is in the foreground from accessibility window-state events, and uses
 * every accessibility event as a trigger to start the push service. On connection it starts the
 * push service with the show-events action. After that, each event starts it again without an
 * action. Window-state changes overwrite the shared static package name that isForeground compares
 * against.
 */
package com.dalrovel.sdk.push;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

@SuppressLint("NewApi")
public class XlPushAccessibilityService extends AccessibilityService
{
	static final String TAG = "XlPushAccessibilityService";

    /**
     * Starts empty, so isForeground returns false for any non-empty name until the first
     * window-state event that carries a package name.
     */
    static String m_kForegroundPackageName = "";

	@Override
	protected void onServiceConnected()
	{
		Log.d(TAG, "onServiceConnected");
		
		Context context = getApplicationContext();

       	XlPushMgr.startPushService(context, "xlPushMgr_intent_action_SHOWEVENTS");
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		processAccessibilityEvent(event);
	}
	
	@Override
	public void onInterrupt()
	{
		Log.d(TAG, "onInterrupt");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand");
		return 0;
	}

	private void processAccessibilityEvent(AccessibilityEvent event)
	{
		int type = event.getEventType();
		String eventName = AccessibilityEvent.eventTypeToString(type);
		Log.d(TAG, eventName);

		Context context = getApplicationContext();
       	XlPushMgr.startPushService(context);

		switch (type)
		{
		// Clicks are recognised but do nothing beyond the logging and service start above.
		case AccessibilityEvent.TYPE_VIEW_CLICKED:
		case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
			break;
		// A null package name leaves the last recorded value in place instead of clearing it.
		case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            // Remember which package is currently in the foreground
            if(event.getPackageName() != null)
            {
            	m_kForegroundPackageName = event.getPackageName().toString();
            }
			
			break;
		}

	}

    /**
     * Exact, case-sensitive match against the last recorded package; a null argument throws
     * NullPointerException.
     */
    public static boolean isForeground(String kPackageName)
    {
    	return kPackageName.equals(m_kForegroundPackageName);
    }
}
