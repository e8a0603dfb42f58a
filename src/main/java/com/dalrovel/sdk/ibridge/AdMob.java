/*
 * Shows Google Mobile Ads rewarded, interstitial and banner ads on one Activity and reports their
 * progress to a single listener. Init stores the Activity and listener in static fields, and every
 * later load and show uses that Activity, so Init must run first. A full-screen show either plays
 * the cached ad, or puts up a loading spinner, sets a pending flag and starts a load. That load's
 * callback hides the spinner and calls the show method again to play the ad it just stored.
 * Because all state is static, there is at most one cached ad of each format and one banner at a
 * time.
 */
package com.dalrovel.sdk.ibridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dalrovel.sdk.XlUtil;

public class AdMob {
    private static final String TAG			= "AdMob";

    /**
     * Event types passed as the first argument to IAdMobEvent.onEvent. The two state events carry
     * one argument, "start", "close" or "error"; the reward event carries the ad unit id that paid
     * out.
     */
    public static final String ADMOB_EVENT_INTER_STATE 		= "XLSDK_INTER_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_STATE 	= "XLSDK_REWARD_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_GET 		= "XLSDK_REWARD_AD_GET";

    public interface IAdMobEvent{
        void onEvent(String eventType, String...args);
    }
    /**
     * The listener is set only by the two-argument Init and may stay null; m_AC is set by both
     * Init overloads.
     */
    private static IAdMobEvent m_AdMobEvent						= null;
    private static Activity m_AC									= null;
    /**
     * Loaded full-screen ads waiting to be shown. Each is cleared on dismissal or show failure,
     * because such an ad object plays only once.
     */
    private static InterstitialAd m_InterstitialAd 					= null;
    private static RewardedAd m_RewardedVideoAd 					= null;
    private static AdView m_BannerAdView						= null;

    /**
     * True while a show call is waiting for its load to finish. The load callback checks it to
     * tell a requested load, which it plays at once, from a load started with no show pending,
     * which it only caches.
     */
    private static boolean m_bInterstitialShow 						= false;
    private static boolean m_bRewardedAdShow 						= false;

    /**
     * Unit id of the most recent load for each format. A show call with a different id discards
     * the cached ad, so an ad cached for one unit is dropped when another unit is asked for.
     */
    private static String m_kPreInterADUnitID 						= "";
    private static String m_kPreRewardADUnitID 						= "";



    private static void onNotifyEvent(String eventType, String...args) {
        if (m_AdMobEvent != null) {
            m_AdMobEvent.onEvent(eventType, args);
        }
    }


    public static void Init(Activity ac, IAdMobEvent AdMobEvent) {
        m_AdMobEvent = AdMobEvent;
        Init(ac);
    }
    /**
     * MobileAds.initialize runs asynchronously and its callback only logs the adapter status map;
     * loads are not held back until it completes.
     */
    public static void Init(Activity ac) {
        m_AC = ac;
        MobileAds.initialize(ac, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "Admob init complete:\n" + initializationStatus.getAdapterStatusMap().toString());
            }
        });

        Log.i(TAG, "Init. mediatio-facebook version: 6.2.0.1");
    }

    /**
     * Records the unit id before loading, so both the pending-show retry in onAdLoaded and the
     * preload after a reward reuse it. On success the full-screen callbacks are attached right
     * after caching, before the pending show below runs.
     */
    private static void loadRewardedVideoAd(String adUnitId) {
        m_kPreRewardADUnitID = adUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(m_AC, adUnitId, adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                Log.i(TAG, "RewardedAd onAdLoaded");
                m_RewardedVideoAd = rewardedAd;
                m_RewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "RewardedAd onAdShowed");
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "RewardedAd onAdDismissed");
                        // A full-screen ad object shows only once. Clearing it makes the next show
                        // call load a fresh ad, unless the preload started at the reward has
                        // already put the next one here.
                        if (m_RewardedVideoAd == rewardedAd)
                            m_RewardedVideoAd = null;
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "close");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i(TAG, "RewardedAd onAdFailedToShow");
                        m_RewardedVideoAd = null;
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                    }
                });
                // A pending show is played at once by calling showRewardedVideoAd again, which now
                // finds the cached ad. The flag stays true until the reward arrives or a load
                // fails. The preload started at the reward runs with it false, so that preload
                // only caches.
                if(m_bRewardedAdShow) {
                    XlUtil.HideLoadingProgress(m_AC);
                    showRewardedVideoAd(m_kPreRewardADUnitID);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                // A failed load ends the pending show request and closes the spinner, so the
                // caller gets "error" instead of a spinner that never closes. A failed preload,
                // with no show pending, reports nothing.
                m_RewardedVideoAd = null;
                if (m_bRewardedAdShow) {
                    XlUtil.HideLoadingProgress(m_AC);
                    onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                }
                m_bRewardedAdShow = false;
            }
        });
    }

    /**
     * Plays the cached rewarded ad when it was loaded for the same unit id; otherwise it shows the
     * spinner and loads. Example: with an ad cached for unit A, a call for unit B drops the A ad
     * and loads B, and B plays when its load callback finds the pending flag set.
     */
    public static void showRewardedVideoAd(String adUnitId){
        if(!m_kPreRewardADUnitID.equals(adUnitId)){
            m_RewardedVideoAd = null;
        }
        if(m_RewardedVideoAd != null){
            // After a reward the listener gets the unit id and the pending flag is cleared. The
            // next ad for the same unit is then loaded in the background, so a later show can play
            // without the spinner.
            m_RewardedVideoAd.show(m_AC, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.i(TAG, "onUserEarnedReward! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                    onNotifyEvent(ADMOB_EVENT_REWARD_GET, m_kPreRewardADUnitID);
                    m_bRewardedAdShow = false;
                    loadRewardedVideoAd(m_kPreRewardADUnitID);
                }
            });
        } else{
            // The load callback hides this spinner on both success and failure.
            XlUtil.ShowLoadingProgress(m_AC, "loading");
            m_bRewardedAdShow = true;
            loadRewardedVideoAd(adUnitId);
        }
    }

    /**
     * The first call creates and loads the banner. It is attached to the screen only after it has
     * loaded. Later calls with a non-empty id do nothing, even if the id differs. An empty id
     * removes and destroys the banner (with none, it builds nothing), and the next non-empty call
     * builds a new one. adUnitId must not be null.
     */
    @SuppressLint("MissingPermission")
    public static void showBannerAd(String adUnitId) {
        if (null == m_BannerAdView && !adUnitId.isEmpty()) {
            m_BannerAdView = new AdView(m_AC);
            m_BannerAdView.setAdSize(AdSize.BANNER);
            AdListener adListener = new AdListener(){
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "Banner: onAdLoaded");
                    // Attaching only on load keeps an empty banner off the screen. onAdLoaded can
                    // fire again when the banner loads a new ad, so attachBannerView first takes
                    // the view out of any parent it already has.
                    attachBannerView(true);
                }
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Log.i(TAG, "Banner: onAdFailedToLoad : " + error.getMessage());
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "Banner: onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "Banner: onAdClicked");
                }
                @Override
                public void onAdClosed() {
                    Log.i(TAG, "Banner: onAdClosed");
                }
            };
            m_BannerAdView.setAdListener(adListener);
            m_BannerAdView.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            m_BannerAdView.loadAd(adRequest);
        } else{
            // 배너 광고가 현재 실행중일때 ADUNITID가 비어 있으면
            if(adUnitId.isEmpty()){
                // 사용중지 조건
                attachBannerView(false);
            }
        }
    }
    /**
     * With true, adds the banner over the Activity content at bottom centre in its wrapped size;
     * an Android view may have only one parent, so it is removed from its current one first. With
     * false, removes and destroys the banner and clears the field so showBannerAd can build a new
     * one; with no banner it does nothing.
     */
    private static void attachBannerView(boolean bAttach) {
        if(bAttach) {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            ViewGroup parent = (ViewGroup)m_BannerAdView.getParent();
            if(parent != null){
                parent.removeView(m_BannerAdView);
            }
            m_AC.addContentView(m_BannerAdView, layout);
        } else{
            if(m_BannerAdView != null) {
                ViewGroup parent = (ViewGroup)m_BannerAdView.getParent();
                if(parent != null){
                    parent.removeView(m_BannerAdView);
                }
                m_BannerAdView.destroy();
                m_BannerAdView = null;
            }
        }
    }



    /**
     * Same flow as the rewarded ad, but no ad is preloaded after a show, so each call after a
     * dismissal puts up the spinner and loads again. adUnitId must not be null, since equals is
     * called on it.
     */
    public static void showInterstitialAd(String adUnitId) {
        if(!adUnitId.equals(m_kPreInterADUnitID))
        {
            m_InterstitialAd = null;
        }
        if(m_InterstitialAd != null) {
            m_InterstitialAd.show(m_AC);
        } else{
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_AC, "loading");
            loadInterstitialAd(adUnitId);
        }
    }

    /**
     * Loads start only from showInterstitialAd, after it sets the pending flag. On success the ad
     * is cached with its callbacks and played through a second showInterstitialAd call, which now
     * finds it.
     */
    private static void loadInterstitialAd(String adUnitId) {
        m_kPreInterADUnitID = adUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(m_AC,adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(TAG, "InterstitialAd onAdLoaded");
                m_InterstitialAd = interstitialAd;
                m_InterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "InterstitialAd onAdShowed");
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "start");
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "InterstitialAd onAdDismissed");
                        // Clearing both the spent ad and the pending flag makes the next
                        // showInterstitialAd load a fresh ad.
                        m_InterstitialAd = null;
                        m_bInterstitialShow = false;
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "close");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent( AdError adError) {
                        Log.i(TAG, "InterstitialAd onAdFailedToShow");
                        m_InterstitialAd = null;
                        m_bInterstitialShow = false;
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
                    }
                });
                if(m_bInterstitialShow) {
                    XlUtil.HideLoadingProgress(m_AC);
                    showInterstitialAd(m_kPreInterADUnitID);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // There is no preload on this path, so every load failure is reported to the
                // listener as "error".
                Log.i(TAG, adError.getMessage());
                m_InterstitialAd = null;
                m_bInterstitialShow = false;
                XlUtil.HideLoadingProgress(m_AC);
                onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
            }
        });
    }

    /**
     * Activity lifecycle calls forwarded to the banner. When no banner exists they do nothing.
     * A destroyed banner is dropped, so the next showBannerAd builds a new one.
     */
    public static void onResume() {
        if(m_BannerAdView != null) {
            m_BannerAdView.resume();
        }
    }
    public static void onPause() {
        if(m_BannerAdView != null) {
            m_BannerAdView.pause();
        }
    }
    public static void onDestroy() {
        if(m_BannerAdView != null) {
            m_BannerAdView.destroy();
            m_BannerAdView = null;
        }
    }

}
