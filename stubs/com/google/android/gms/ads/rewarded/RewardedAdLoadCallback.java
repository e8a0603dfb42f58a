/* Stand-in for Google Mobile Ads (an ad service that can't be had here): the rewarded ad's load callback. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
