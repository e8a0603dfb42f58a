/* Stand-in for Audience Network (an ad service that can't be had here): a banner, a plain coloured view 50 dp high. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads use no network here. An empty or null placement id reports onError and any other id
 * reports onAdLoaded, both on the main thread, while the real banner fetches a creative and can
 * fail for other reasons.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(60, 90, 200));
        setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public class AdViewLoadConfig {
        private AdListener adListener;
    }

    public class AdViewLoadConfigBuilder {
        private final AdViewLoadConfig config = new AdViewLoadConfig();

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            config.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return config;
        }
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** The banner reports to the listener its load is handed, and to no other. */
    public void loadAd(AdViewLoadConfig config) {
        listener = config.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(AdView.this, new AdError("No fill: empty placement id"));
                } else {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
