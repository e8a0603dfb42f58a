/* Stand-in for Audience Network (an ad service that can't be had here): what interstitials and rewarded videos share. An ad is loaded and valid after
 * loadAd, which reports on the main thread; an empty placement id reports onError. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public class LoadConfigBuilder {
        public LoadConfigBuilder withAdListener(L adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfigBuilder build() {
            return this;
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(FullScreenAd.this, new AdError("No fill: empty placement id"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(FullScreenAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Shows the loaded ad once; false when there is none. */
    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        loaded = false;
        onShow(listener);
        return true;
    }

    abstract void onShow(L listener);
}
