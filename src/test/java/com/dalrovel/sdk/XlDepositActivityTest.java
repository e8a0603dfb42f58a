/*
 * Robolectric tests of XlDepositActivity's payment page. setUp starts GameActivity, initialises
 * the SDK on it with a listener that records each event as "name arg1,arg2", then opens the
 * deposit activity at a payment URL and keeps its WebView. The tests drive the page through the
 * "xgame" JavaScript interface and the WebViewClient's shouldOverrideUrlLoading, then check the
 * events, the saved receipt and the activity's result.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dalrovel.unityactivity.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XlDepositActivityTest
{
	List<String> events = new ArrayList<>();
	XlDepositActivity deposit;
	WebView web;

	@Before
	public void setUp()
	{
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The listener is set again in each setUp, so events holds only the current test's calls;
		// Init also points the SDK's static activity at this game activity.
		XlAccountAPI.Init(game).setOnEventListener((name, args) -> events.add(name + " " + String.join(",", args)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XlDepositActivity.class).putExtra("weburl", "https://pay.example/order?id=1");
		deposit = Robolectric.buildActivity(XlDepositActivity.class, intent).setup().get();
		web = deposit.mWebView;
	}

	XlDepositActivity.xgameJavaScriptInterface page()
	{
		// Calling methods on the object registered under "xgame" plays the part of the page's own
		// JavaScript calls.
		return (XlDepositActivity.xgameJavaScriptInterface)shadowOf(web).getJavascriptInterface("xgame");
	}

	@Test
	public void orderDataFromThePageIsAPaymentSuccess()
	{
		assertEquals("https://pay.example/order?id=1", shadowOf(web).getLastLoadedUrl());
		page().getOrderData("{\"orderId\":\"A1\"}");
		// Runs any work queued on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// The order JSON reaches the listener unchanged, as the single argument of webpay_success.
		assertEquals(List.of("webpay_success {\"orderId\":\"A1\"}"), events);
		assertEquals("A1", XlWebPayData.getInst().m_Receipt.optString("orderId"));
		// A completed web order records the payment method as "xlstore".
		assertEquals("xlstore", XlWebPayData.getInst().m_xlPayment);
		assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
		assertTrue(deposit.isFinishing());
	}

	@Test
	public void orderErrorIsAPaymentFailure()
	{
		page().getOrderError("{\"code\":3}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("webpay_fail {\"code\":3}"), events);
		assertTrue(deposit.isFinishing());
	}

	@Test
	public void jsapiLinkNeedsFourParts()
	{
		// A jsapi link with three path parts after the host raises nothing; one with four raises
		// xpay_ga_event with the parts joined by commas.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsapi://xpayment/a/b/c");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsapi://xpayment/a/b/c/d");
		assertEquals(List.of("xpay_ga_event a,b,c,d"), events);
	}

	@Test
	public void aPageOnAnotherHostGetsNoPaymentBridge()
	{
		// Once the view has moved to a host other than the one first loaded, both the jsapi link
		// and the order data are ignored: no events, and the activity stays open.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/pay");
		assertEquals("https://other.example/pay", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsapi://xpayment/a/b/c/d");
		page().getOrderData("{\"orderId\":\"A1\"}");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(), events);
		assertFalse(deposit.isFinishing());
	}

	@Test
	public void backWithNoHistoryCancels()
	{
		// With no history in the WebView, back ends the activity with RESULT_CANCELED.
		deposit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(deposit).getResultCode());
		assertTrue(deposit.isFinishing());
	}
}
