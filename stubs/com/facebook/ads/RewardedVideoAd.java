/* Stand-in for Audience Network (an ad service that can't be had here): a rewarded video, which reports its impression, then completed and closed. */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener, RewardedVideoAd.RewardedVideoLoadAdConfig> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public static class RewardedVideoLoadAdConfig extends LoadConfig<RewardedVideoAdListener> {
    }

    @Override
    RewardedVideoLoadAdConfig newConfig() {
        return new RewardedVideoLoadAdConfig();
    }

    @Override
    void onShow(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
