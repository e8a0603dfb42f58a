/* Stand-in for Audience Network (an ad service that can't be had here): the rewarded video's listener. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
