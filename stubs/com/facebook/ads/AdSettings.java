/* Stand-in for Audience Network (an ad service that can't be had here): the debug switch. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {
        Log.d("AudienceNetwork", "SDK debugger on");
    }
}
