/* Stand-in for Audience Network (an ad service that can't be had here): what interstitials and rewarded videos share. An ad is loaded and valid after
 * loadAd(config), which reports on the main thread; an empty placement id reports onError. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener, C extends FullScreenAd.LoadConfig<L>> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    /** What a load is handed: the listener it reports to. The ad has no listener until then. */
    static class LoadConfig<L> {
        L listener;
    }

    public class LoadConfigBuilder {
        private final C config = newConfig();

        public LoadConfigBuilder withAdListener(L adListener) {
            config.listener = adListener;
            return this;
        }

        public C build() {
            return config;
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(C config) {
        listener = config.listener;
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

    public void destroy() {
        listener = null;
        loaded = false;
    }

    abstract C newConfig();

    abstract void onShow(L listener);
}
