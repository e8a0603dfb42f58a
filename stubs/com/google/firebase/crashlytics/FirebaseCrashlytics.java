/* Stand-in for Firebase (Google's service, which can't be had here): crash reporting. It logs the user id, the custom keys and
 * the recorded exceptions. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey: " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException: " + throwable);
    }
}
