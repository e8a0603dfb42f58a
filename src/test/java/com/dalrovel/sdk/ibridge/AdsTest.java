/*
 * Tests the static AdMob and AudienceNetworkSDK bridges, both started with the game activity and
 * the same callback, which record turns into "event args" strings. When a full-screen ad is
 * requested and none is loaded, the bridge shows a spinner dialog and loads one. run checks that
 * the dialog is showing right after the call and gone once the main looper has idled. Full-screen
 * ads report start, then for rewarded ads GET with the unit id, then close; a failed load reports
 * only error. Banners are added to the content view after its original child, and an empty id
 * removes them.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrovel.unityactivity.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The AdMob and Audience Network bridges, which answer the game with the same events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	Activity game;
	ViewGroup content;
	List<String> events = new ArrayList<>();
	List<Boolean> spinnerAtEvent = new ArrayList<>();

	@Before
	public void setUp()
	{
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		content = game.findViewById(android.R.id.content);
		AdMob.Init(game, this::record);
		AudienceNetworkSDK.Init(game, this::record);
		// Idles so that any work the two Init calls posted is done before a test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void record(String event, String... args)
	{
		events.add(event + " " + String.join(",", args));
	}

	static boolean spinnerShowing()
	{
		// The spinner is taken to be the latest dialog Robolectric saw; a dismissed or missing
		// dialog counts as not showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	void run(Runnable show)
	{
		show.run();
		assertTrue(spinnerShowing());
		// After the idle the load has ended and the ad has been shown or has failed, so the
		// spinner must be gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(spinnerShowing());
	}

	@Test
	public void admobRewardedAndInterstitial()
	{
		// A rewarded ad reports start, the reward with its unit id, then close, in that order.
		run(() -> AdMob.showRewardedVideoAd("unit-r"));
		assertEquals(List.of("XLSDK_REWARD_AD_STATE start", "XLSDK_REWARD_AD_GET unit-r", "XLSDK_REWARD_AD_STATE close"), events);

		// After the reward the next ad was loaded for the same unit, so it shows without a spinner.
		events.clear();
		AdMob.showRewardedVideoAd("unit-r");
		// The same three events arrive during the call itself, with no idle needed.
		assertEquals(List.of("XLSDK_REWARD_AD_STATE start", "XLSDK_REWARD_AD_GET unit-r", "XLSDK_REWARD_AD_STATE close"), events);

		events.clear();
		run(() -> AdMob.showInterstitialAd("unit-i"));
		assertEquals(List.of("XLSDK_INTER_AD_STATE start", "XLSDK_INTER_AD_STATE close"), events);
	}

	@Test
	public void admobFailedLoadEndsThePendingShow()
	{
		// An empty unit id makes the load fail, so each pending show ends with a single error
		// event and no start.
		run(() -> AdMob.showRewardedVideoAd(""));
		run(() -> AdMob.showInterstitialAd(""));
		assertEquals(List.of("XLSDK_REWARD_AD_STATE error", "XLSDK_INTER_AD_STATE error"), events);
	}

	@Test
	public void audienceNetworkRewardedAndInterstitial()
	{
		run(() -> AudienceNetworkSDK.showRewardedAd("place-r"));
		assertEquals(List.of("XLSDK_REWARD_AD_STATE start", "XLSDK_REWARD_AD_GET place-r", "XLSDK_REWARD_AD_STATE close"), events);

		events.clear();
		run(() -> AudienceNetworkSDK.showInterstitialAd("place-i"));
		assertEquals(List.of("XLSDK_INTER_AD_STATE start", "XLSDK_INTER_AD_STATE close"), events);

		// The closed ad loaded the next one; a request for another unit drops it and loads anew.
		events.clear();
		run(() -> AudienceNetworkSDK.showInterstitialAd(""));
		// Only error is sent, with no start before it.
		assertEquals(List.of("XLSDK_INTER_AD_STATE error"), events);
	}

	@Test
	public void bannersAttachAtTheBottomAndAnEmptyIdRemovesThem()
	{
		AdMob.showBannerAd("unit-b");
		AudienceNetworkSDK.showBannerAd("place-b");
		shadowOf(Looper.getMainLooper()).idle();
		// The AdMob banner is child 1 and the Audience Network banner child 2, in call order after
		// the game's own view.
		View admob = content.getChildAt(1);
		assertTrue(admob instanceof com.google.android.gms.ads.AdView);
		assertTrue(content.getChildAt(2) instanceof com.facebook.ads.AdView);

		// The empty ids remove both banners at once, without an idle.
		AdMob.showBannerAd("");
		AudienceNetworkSDK.showBannerAd("");
		assertEquals(1, content.getChildCount());
		// The removed AdMob view is fully detached, not just hidden.
		assertNull(admob.getParent());
	}

	@Test
	public void aRecreatedActivityGetsANewBanner()
	{
		AdMob.showBannerAd("unit-b");
		shadowOf(Looper.getMainLooper()).idle();
		// After onDestroy and Init with a new activity, the next banner must attach to the new
		// activity's content view.
		AdMob.onDestroy();
		Activity again = Robolectric.buildActivity(GameActivity.class).setup().get();
		AdMob.Init(again, this::record);
		AdMob.showBannerAd("unit-b");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewGroup)again.findViewById(android.R.id.content)).getChildAt(1) instanceof com.google.android.gms.ads.AdView);
		// Removes the banner so that the static bridge holds none when the next test starts.
		AdMob.showBannerAd("");
	}

	@Test
	public void emptyIdWithNoBannerLeavesTheNextBannerFree()
	{
		// An empty id with no banner showing must not block the banner requested next.
		AdMob.showBannerAd("");
		shadowOf(Looper.getMainLooper()).idle();
		AdMob.showBannerAd("ca-ban-main");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
		AdMob.showBannerAd("");
	}
}
