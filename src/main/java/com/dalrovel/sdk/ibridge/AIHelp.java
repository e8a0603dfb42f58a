package com.dalrovel.sdk.ibridge;

import android.util.Log;

import com.aihelp.support.AIHelpSupport;

/**
 * Bridge to the AIHelp support SDK: the push token lets its support replies reach the device.
 */
public class AIHelp {
    private static final String TAG = "AIHelp";

    public static void setPushToken(String token) {
        Log.i(TAG, "setPushToken: " + token);
        AIHelpSupport.setPushToken(token);
    }
}
