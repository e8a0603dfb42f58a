/* Stand-in for the one interface the AppsFlyer SDK names from a referrer library that is not served. */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {}
