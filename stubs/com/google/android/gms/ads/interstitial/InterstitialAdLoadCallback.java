/* Stand-in for Google Mobile Ads (an ad service that can't be had here): the interstitial's load callback. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
