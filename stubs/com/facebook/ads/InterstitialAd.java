/* Stand-in for Audience Network (an ad service that can't be had here): an interstitial, which reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener, InterstitialAd.InterstitialLoadAdConfig> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public static class InterstitialLoadAdConfig extends LoadConfig<InterstitialAdListener> {
    }

    @Override
    InterstitialLoadAdConfig newConfig() {
        return new InterstitialLoadAdConfig();
    }

    @Override
    void onShow(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }
}
