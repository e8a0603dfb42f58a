/*
 * Routes two broadcast actions. SERVICE_RESTART starts XlPushService with no action, and ALARM is
 * copied and redirected to XlPushService as a service start. Any other action is logged and
 * ignored.
 */
package com.dalrovel.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Starts XlPushService again after it stops, and hands it each alarm that comes due. */
public class XlPushReceiver extends BroadcastReceiver
{
	static final String TAG = "XlPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Log.d(TAG, "onReceive action = " + action);
		if ("xlPushMgr_intent_action_SERVICE_RESTART".equals(action))
		{
			XlPushMgr.startPushService(context);
		}
		else if ("xlPushMgr_intent_action_ALARM".equals(action))
		{
			// The copy keeps the ALARM action and the extras that setPush put; only the target
			// class changes.
			Intent alarm = new Intent(intent);
			alarm.setClass(context, XlPushService.class);
			context.startService(alarm);
		}
	}
}
