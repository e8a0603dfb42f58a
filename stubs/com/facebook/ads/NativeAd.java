/* Stand-in for Audience Network (an ad service that can't be had here): a native ad; the bridge only keeps a field of it. */
package com.facebook.ads;

public class NativeAd {
}
