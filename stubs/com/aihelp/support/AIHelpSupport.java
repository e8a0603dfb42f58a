/*
 * Stand-in for the AIHelp customer-support SDK, a service that can't be had here: it keeps the
 * push token that the game hands it.
 */
package com.aihelp.support;

import android.util.Log;

public class AIHelpSupport
{
	private static String sPushToken = "";

	public static void setPushToken(String token)
	{
		sPushToken = token;
		Log.i("AIHelpSupport", "push token: " + token);
	}

	public static String getPushToken()
	{
		return sPushToken;
	}
}
