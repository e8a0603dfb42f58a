/*
 * Wraps the Audience Network ads library in static helpers for one Android activity: it starts the
 * library, then loads and shows interstitial, rewarded video and banner ads on request. All state
 * lives in static fields shared by every call, and each ad, loading overlay and banner view uses
 * the activity stored by Init, so Init must be called before any show method. A full-screen show
 * request either shows an already loaded ad at once, or sets a pending flag, shows a loading
 * overlay and starts a load; the listener shows the ad when the load completes. Ad lifecycle
 * changes are reported as string events through an optional callback.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.dalrovel.sdk.XlUtil;

public class AudienceNetworkSDK {
    /**
     * Event keys passed as the first onEvent argument; the two state keys carry "start", "close"
     * or "error", and the reward key carries the rewarded ad's unit id.
     */
    static final String FBAD_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
    static final String FBAD_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
    static final String FBAD_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";
    /**
     * Receives every ad event; args are the values listed for each key above.
     */
    public interface IAudienceNetworkEvent {
        void onEvent(String event, String ... args);
    }
    /**
     * Optional; while null, onNotifyEvent drops every event.
     */
    private static IAudienceNetworkEvent m_AudienceNetworkEvent;

    private static final String TAG = "AudienceNetworkSDK";

    private static Activity m_MainAC;

    private static InterstitialAd m_InterstitialAd;
    private static RewardedVideoAd m_RewardedAd;
    /** Each load is handed its ad's config, which holds the listener. */
    private static InterstitialAd.InterstitialLoadAdConfig m_InterstitialLoadConfig;
    private static RewardedVideoAd.RewardedVideoLoadAdConfig m_RewardedLoadConfig;
    private static AdView m_BannerAd;
    private static NativeAd m_NativeAd;
    /**
     * Ids last used to build each full-screen ad; a request with a different id destroys the
     * cached ad. They start empty, and the ad fields start null, so the first request always
     * builds a new ad.
     */
    private static String m_kPreInterADUnitID = "";
    private static String m_kPreRewardADUnitID = "";
    /**
     * Pending-show flags: set when a show was requested before the ad had loaded, and checked by
     * onAdLoaded. They are cleared when the ad is dismissed or closed.
     */
    private static boolean m_bInterstitialShow;
    private static boolean m_bRewardedAdShow;
    
    /**
     * Forwards params as the varargs array, unchanged.
     */
    private static void onNotifyEvent(String key,  String ... params) {
        if (m_AudienceNetworkEvent !=null){
            m_AudienceNetworkEvent.onEvent(key,params);
        }
    }

    /**
     * The callback is stored before Init runs, so it is in place before any ad can report an
     * event.
     */
    public static void Init(Activity ac, IAudienceNetworkEvent _AudienceNetworkEvent) {
        m_AudienceNetworkEvent = _AudienceNetworkEvent;
        Init(ac);
    }

    /**
     * The activity is always replaced, but the isInitialized guard means later calls do nothing
     * more than that.
     */
    public static void Init(Activity ac) {
        Log.d(TAG, "AudienceNetworkSDK Init");
        m_MainAC = ac;
        if (!AudienceNetworkAds.isInitialized(m_MainAC)) {
            // A result of 0 means there is no string resource by that name, so the debugger stays
            // off; otherwise it is turned on only when the string equals "1".
            final int resultId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xldebug");
            if ((resultId != 0) && ac.getResources().getString(resultId).contentEquals("1")) {
                AdSettings.turnOnSDKDebugger(m_MainAC);
            }

            AudienceNetworkAds
                    .buildInitSettings(m_MainAC)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            Log.d(TAG, "onInitialized: " + result.getMessage());
                        }
                    })
                    .initialize();
        }
    }

    /**
     * Example: the first call with "A" finds "A" differs from "", builds the ad, records "A", sets
     * the flag, shows the overlay and loads; onAdLoaded then hides the overlay and shows the ad. A
     * later call with "A" reuses the ad and shows it directly if it is still loaded and valid.
     * adUnitId must not be null.
     */
    public static void showInterstitialAd(String adUnitId) {
        if (!adUnitId.equals(m_kPreInterADUnitID) && m_InterstitialAd != null) {
            m_InterstitialAd.destroy();
            m_InterstitialAd = null;
        }

        if (m_InterstitialAd == null) {
            // Create the listener.
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDisplayed");
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "start");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDismissed");
                    // The flag is cleared before the reload below, so the preloaded ad is kept
                    // silently and not shown as soon as it loads.
                    m_bInterstitialShow = false;
                    // Preloads the next ad right after dismissal, so the next request can show it
                    // without waiting.
                    m_InterstitialAd.loadAd(m_InterstitialLoadConfig);
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "close");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    // Hides the overlay on failure so the loading screen does not stay up; the
                    // caller learns of the failure through the "error" event.
                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // Loads started by the dismissal preload reach here with the flag false and
                    // only cache the ad.
                    if (m_bInterstitialShow) {
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_InterstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };

            m_InterstitialAd = new InterstitialAd(m_MainAC, adUnitId);
            m_kPreInterADUnitID = adUnitId;

            m_InterstitialLoadConfig = m_InterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
        }

        // Shows immediately only when a loaded ad has not been invalidated; any other case goes
        // through a load and the pending flag.
        if (m_InterstitialAd != null && m_InterstitialAd.isAdLoaded() && !m_InterstitialAd.isAdInvalidated()) {
            m_InterstitialAd.show();
        } else {
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_InterstitialAd.loadAd(m_InterstitialLoadConfig);
        }
    }

    /**
     * Same flow as showInterstitialAd, with its own cached ad, recorded id and pending flag.
     */
    public static void showRewardedAd(String adUnitId) {
        if (!adUnitId.equals(m_kPreRewardADUnitID) && m_RewardedAd != null) {
            m_RewardedAd.destroy();
            m_RewardedAd = null;
        }

        if (m_RewardedAd == null) {
            // Create the listener.
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    // Rewarded Video View Complete - the video has been played to the end.
                    Log.d(TAG, "Rewarded video completed!");
                    // Reports the reward with the id of the ad that was built last, which is the
                    // one currently playing.
                    onNotifyEvent(FBAD_EVENT_REWARD_GET, m_kPreRewardADUnitID);
                }

                @Override
                public void onRewardedVideoClosed() {
                    Log.d(TAG, "Rewarded video ad closed!");
                    // Rewarded Video View Closed - the video has been dismissed
                    m_bRewardedAdShow = false;
                    m_RewardedAd.loadAd(m_RewardedLoadConfig);
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "close");
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Rewarded video ad failed to load
                    Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    if (m_bRewardedAdShow) {
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_RewardedAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Rewarded video ad clicked
                    Log.d(TAG, "Rewarded video ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video ad impression - the event will fire when the
                    // video starts playing
                    Log.d(TAG, "Rewarded video ad impression logged!");
                    // For rewarded ads the "start" state is sent when the impression is logged,
                    // not when the ad is displayed.
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "start");
                }
            };

            m_RewardedAd = new RewardedVideoAd( m_MainAC, adUnitId);
            m_kPreRewardADUnitID = adUnitId;

            m_RewardedLoadConfig = m_RewardedAd.buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener)
                    .build();
        }

        if (m_RewardedAd != null && m_RewardedAd.isAdLoaded() && !m_RewardedAd.isAdInvalidated()) {
            m_RewardedAd.show();
        }
        else {
            m_bRewardedAdShow = true;
            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_RewardedAd.loadAd(m_RewardedLoadConfig);
        }
    }

    /**
     * The banner is built only once, so adUnitId is used only on that first call, and later
     * non-empty ids keep the existing banner. An empty id hides the banner: it is detached,
     * destroyed and cleared, so the next non-empty call builds and loads a new one.
     */
    public static void showBannerAd(String adUnitId) {
        if (m_BannerAd == null) {
            // Create the listener.
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d(TAG, "BannerAd onMediaDownloaded!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Banner ad failed to load
                    Log.d(TAG, "BannerAd onError: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Banner ad is loaded and ready to be displayed
                    Log.d(TAG, "BannerAd onAdLoaded!");
                    // The banner is added to the screen only after its ad has loaded, not when it
                    // is created.
                    attachBannerAd(true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Banner ad clicked
                    Log.d(TAG, "BannerAd onAdClicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Banner ad impression
                    Log.d(TAG, "BannerAd onLoggingImpression!");
                }
            };
            m_BannerAd = new AdView(m_MainAC, adUnitId, AdSize.BANNER_HEIGHT_50);
            // Request an ad
            m_BannerAd.loadAd(m_BannerAd
                    .buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build());
        }

        if (adUnitId.isEmpty())
            attachBannerAd(false);
    }

    /**
     * With bShow true the banner goes bottom-centered over the activity content; with false it is
     * removed and released.
     */
    private static void attachBannerAd(boolean bShow) {
        if (bShow) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // A view can have only one parent, so any earlier attachment is removed before the
            // banner is added again.
            ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
            if (parent != null) {
                parent.removeView(m_BannerAd);
            }

            m_MainAC.addContentView(m_BannerAd, params);
        } else {
            // Makes hiding a no-op when no banner exists.
            if (m_BannerAd != null) {
                ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
                if (parent != null) {
                    parent.removeView(m_BannerAd);
                }

                m_BannerAd.destroy();
                m_BannerAd = null;
            }
        }
    }
}
