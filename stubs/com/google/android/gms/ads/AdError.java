/* Stand-in for Google Mobile Ads (an ad service that can't be had here): an ad error. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
