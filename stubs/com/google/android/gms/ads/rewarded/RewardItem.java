/* Stand-in for Google Mobile Ads (an ad service that can't be had here): a reward. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
