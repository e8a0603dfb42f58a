/* Stand-in for Google Mobile Ads (an ad service that can't be had here): the initialisation result, no mediation adapters. */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, String> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
