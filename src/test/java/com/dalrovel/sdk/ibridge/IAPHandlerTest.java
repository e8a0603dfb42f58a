package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.server.XlServer;
import com.dalrovel.unityactivity.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPHandlerTest
{
	Activity game;
	IAPHandler iap;
	List<String> events = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void setUp() throws InterruptedException
	{
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		XlAccountAPI.Init(game);
		iap = new IAPHandler(game, IAPHandler.IAP_TYPE_IAP);
		iap.setOnEventListener((type, code, args) -> events.add(type + ":" + code + ":" + String.join("|", args)));
		awaitEvents(1);
		assertEquals("0:5:", events.remove(0));
	}

	void awaitEvents(int count) throws InterruptedException
	{
		for (int i = 0; i < 500 && events.size() < count; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, events.size());
	}

	/** A purchase as Play would deliver it once paid; only tests make one. */
	static Purchase paid(String sku, boolean bAcknowledged) throws Exception
	{
		return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":1,\"purchaseToken\":\"tok-" + sku
				+ "\",\"acknowledged\":" + bAcknowledged + ",\"obfuscatedProfileId\":\"order-1\"}", "sig");
	}

	@Test
	public void catalogueAndUnpaidPurchase() throws Exception
	{
		List<String> skus = List.of("gem_100", "vip_month", "unknown");
		assertEquals("", iap.getIAPSkuDetailsList(skus));
		// The in-app answer comes first; the subscription joins the list once its answer arrives.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, new JSONArray(iap.getIAPSkuDetailsList(skus)).length());
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray details = new JSONArray(iap.getIAPSkuDetailsList(skus));
		assertEquals(2, details.length());
		assertEquals(new JSONArray().put(details.get(1)).toString(), iap.getIAPSkuDetailsList(List.of("vip_month")));
		assertEquals("USD", IAPHandler.getStoreCurrency());

		iap.PurchaseItem("unknown", "order-1", 0);
		iap.PurchaseItem("gem_100", "order-1", 0);
		awaitEvents(1);
		assertEquals("0:1:-1005:User cancelled", events.remove(0));

		assertFalse(iap.HasInventory());
		iap.RetryItem();
		iap.ConsumeItem("gem_100", "");
		iap.checkSubscribeReceipt();
		awaitEvents(1);
		assertEquals("0:2:|", events.remove(0));

		iap.onResume();
		awaitEvents(1);
		assertEquals("0:5:", events.remove(0));
		iap.onDestroy();
		assertFalse(iap.isReady());
	}

	@Test
	public void purchaseUpdateCodes() throws Exception
	{
		iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), List.of(paid("gem_100", false)));
		iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), null);
		iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
		iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, ""), null);
		iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ERROR, ""), null);
		assertEquals(List.of("0:2:" + paid("gem_100", false) + "|order-1", "0:1:Not purchase list", "0:1:The user already owns this item",
				"0:1:Network connection is down", "0:1:Developer error"), events);
		assertEquals("GPA.1", IAPHandler.getOrderID());
	}

	@Test
	public void retryAndConsumeOfPaidPurchases() throws Exception
	{
		HttpServer server = XlServer.start(18080);
		try
		{
			XlServer.events.clear();
			iap.mInApp_InventoryList = new ArrayList<>(List.of(paid("gem_100", false)));
			iap.mSubs_InventoryList = new ArrayList<>(List.of(paid("vip_month", false)));
			assertTrue(iap.HasInventory());
			iap.RetryItem();
			assertEquals("0:2:" + paid("gem_100", false) + "|order-1", events.remove(0));
			for (int i = 0; i < 500 && XlServer.events.isEmpty(); i++)
				Thread.sleep(10);
			assertEquals("event=purchase_retry&uid=&sku=gem_100&orderid=GPA.1&profileid=order-1", XlServer.events.get(0));

			// An SKU that isn't held consumes nothing; nothing is owned in the store, so it refuses to
			// settle either purchase.
			iap.ConsumeItem("gem_550", "");
			iap.ConsumeItem("vip_month", "");
			iap.ConsumeItem("gem_100", "");
			awaitEvents(2);
			assertEquals(List.of("0:3:order-1", "0:3:order-1"), events);

			events.clear();
			iap.mInApp_InventoryList.clear();
			iap.RetryItem();
			iap.mSubs_InventoryList = new ArrayList<>(List.of(paid("vip_month", true)));
			iap.RetryItem();
			assertEquals(List.of("0:2:" + paid("vip_month", false) + "|order-1"), events);
		}
		finally
		{
			server.stop(0);
		}
	}
}
