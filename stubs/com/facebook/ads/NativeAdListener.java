/* Stand-in for Audience Network (an ad service that can't be had here): the native ad listener, which the banner takes too. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
