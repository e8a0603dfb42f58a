/* Stand-in for Google Mobile Ads (an ad service that can't be had here): the load callback, and the load itself. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Loads finish on the main thread; an empty unit id fails. */
    public static <T> void load(String adUnitId, final T ad, final AdLoadCallback<T> callback) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(3, "No fill: empty ad unit id"));
                }
            }
        });
    }
}
