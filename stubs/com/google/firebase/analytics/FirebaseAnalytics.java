/* Stand-in for Firebase (Google's service, which can't be had here): analytics. It logs each event it records, and records
 * nothing while collection is off. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * The timeout is only logged here, never applied.
     */
    public void setSessionTimeoutDuration(long milliseconds) {
        Log.i(TAG, "session timeout: " + milliseconds + " ms");
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    /**
     * Unlike Firebase, events are only written to the log and never sent, and names and parameters
     * go unchecked.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent: " + name + " " + values);
    }

    public void setUserId(String id) {
        if (collectionEnabled) {
            Log.i(TAG, "setUserId: " + id);
        }
    }
}
