/*
 * Wraps the Google Play Billing client so the host app can load product details, start purchases,
 * and report, consume or acknowledge owned items. The constructor builds the client with this
 * object as the purchase listener and connects. A successful connection sets bHasGoogleAccount and
 * starts an inventory query. The caller must call getIAPSkuDetailsList twice: the first call on an
 * empty cache only starts the detail queries, and a later call returns the cached JSON.
 * PurchaseItem needs that cache, its outcome arrives in onPurchasesUpdated, and ConsumeItem then
 * settles the matching owned purchase. Every result goes to the host as a numeric code through
 * OnEventListener.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlHttpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Is both the purchase-update listener passed to the billing builder and the callback for both
 * detail queries, so each result from the store comes back through this object.
 */
public class IAPHandler implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    final static String TAG = "IAPHandler";

    /**
     * The type is not read here; it is only passed back to the listener as the first argument of
     * every event.
     */
    static public final int IAP_TYPE_IAP = 0;
    static public final int IAP_TYPE_REIAP = 1;

    /**
     * Event codes sent as nCode. IAP_CONSUME_SUCCESS and IAP_CONSUME_FAIL also report the result
     * of acknowledging a subscription.
     */
    public static final int IAP_PURCHASE_FAIL         = 1;
    public static final int IAP_PURCHASE_SUCCESS      = 2;
    public static final int IAP_CONSUME_FAIL          = 3;
    public static final int IAP_CONSUME_SUCCESS       = 4;
    public static final int IAP_QUERY_INVENTORY_FINISH= 5;

    /**
     * Static, so every instance shares it and the most recently built handler sets the type that
     * all instances report.
     */
    static int m_nIAPType = IAP_TYPE_IAP;

    private BillingClient m_BillingClient = null;

    /**
     * Static and filled only once, from the first product detail that arrives while it is still
     * empty. Later responses in another currency leave it unchanged.
     */
    static String m_kIAPStoreCurrency ="";
    public static String getStoreCurrency() { return m_kIAPStoreCurrency; }

    Activity mMainAC;
    public boolean bHasGoogleAccount = false;
    private boolean bReQueryStoreSubsReceipt = false;
    /**
     * Filled from queryPurchases on a worker thread, read by RetryItem, ConsumeItem and
     * HasInventory. Each query replaces the list object rather than filling it.
     */
    List<Purchase> mInApp_InventoryList = new ArrayList<Purchase>();
    List<Purchase> mSubs_InventoryList = new ArrayList<Purchase>();
    /**
     * Product details keyed by product id. In-app and subscription responses both merge into it,
     * and PurchaseItem and the JSON getters read it.
     */
    HashMap<String, SkuDetails> mIAPSkuDetailList = new HashMap<>();
    /**
     * Holds the last JSON returned by getIAPSkuDetailsList.
     */
    String m_kIAPSkuDetailsListJson ="";

    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener){
        m_OnEventListener = listener;
    }
    /**
     * Silently drops the event when no listener is set, so a listener set after the inventory
     * query ends misses IAP_QUERY_INVENTORY_FINISH.
     */
    void notifyOnEventListener(int nCode, String... args){
        if(null != m_OnEventListener){
            m_OnEventListener.onEventCall(m_nIAPType, nCode, args);
        }
    }

    /**
     * Static order id of the last purchase reported as PURCHASED by onPurchasesUpdated. RetryItem
     * does not change it.
     */
    static String m_kOrderIDTemp = "";
    public static String getOrderID() { return m_kOrderIDTemp; }

    /**
     * Overwrites the shared static type. The connection started here is asynchronous, so isReady
     * is usually false right after construction.
     */
    public IAPHandler(Activity ac, int dwIAPType) {
        mMainAC = ac;
        m_nIAPType = dwIAPType;
        m_BillingClient = BillingClient.newBuilder(this.mMainAC)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    //region 購買動作綁定
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Guards against a null result even though the parameter is annotated non-null.
        if (null == billingResult) {
            Log.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.i(TAG, "onPurchasesUpdated: " + responseCode +" "+ billingResult.getDebugMessage());

        // Counts purchases by acknowledgement state for the log only; no decision below uses these
        // counts.
        if (purchases != null) {
            Log.i(TAG, "onPurchasesUpdated list: " + purchases.size() + " purchase(s)");
            int countAcknowledged   = 0;
            int countUnacknowledged = 0;
            for (Purchase p : purchases) {
                if(p.isAcknowledged())
                    countAcknowledged++;
                else
                    countUnacknowledged++;
            }
            Log.i(TAG, "logAcknowledgementStatus: acknowledged = "+ countAcknowledged + " unacknowledged = " + countUnacknowledged);
        }

        // The default label sits before OK, but a Java switch matches case labels regardless of
        // order, so default only catches codes not listed here.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                notifyOnEventListener(IAP_PURCHASE_FAIL, "The user already owns this item");
                break;
            // Reached for any code not listed, not only developer errors. All of them report
            // IAP_PURCHASE_FAIL with the same text.
            default:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                notifyOnEventListener(IAP_PURCHASE_FAIL, "Developer error");
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.i(TAG, "onPurchasesUpdated: null purchase list");
                    notifyOnEventListener(IAP_PURCHASE_FAIL, "Not purchase list");
                } else if (purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    m_kOrderIDTemp = purchases.get(0).getOrderId();
                    notifyOnEventListener(IAP_PURCHASE_SUCCESS,purchases.get(0).toString(), purchases.get(0).getAccountIdentifiers().getObfuscatedProfileId());
                    Log.i(TAG, "Purchase successful.");
                } else {
                    // A pending purchase sends no event, so the host hears nothing until a later
                    // update or until RetryItem reports it after an inventory query.
                    Log.i(TAG, "Purchase is PENDING " + purchases.get(0).getPurchaseState());
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                notifyOnEventListener(IAP_PURCHASE_FAIL, "-1005:User cancelled");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.i(TAG, "onPurchasesUpdated: Network connection is down");
                notifyOnEventListener(IAP_PURCHASE_FAIL, "Network connection is down");
                break;
        }
    }

    /**
     * Gets the result of both queries that getIAPSkuDetailsList starts, INAPP and SUBS, each in
     * its own call, and adds each list to the shared map. It sends no event, so callers learn of
     * new details only by calling getIAPSkuDetailsList again.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        if (billingResult == null) {
            Log.e(TAG, "Store onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String responseMsg = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG,"Store onSkuDetailsResponse: " + responseCode + " " + responseMsg);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG,"Store onSkuDetailsResponse: " + responseCode + " " + responseMsg);
                break;
            case BillingClient.BillingResponseCode.OK:
                if (list == null) {
                    Log.i(TAG, "Store onSkuDetailsResponse: null SkuDetails list");
                } else {
                    String receiptStr = "";
                    for(SkuDetails skuDetail : list){
                        // A repeated id overwrites the earlier entry, so a product returned by
                        // both queries keeps the details that arrived last.
                        mIAPSkuDetailList.put(skuDetail.getSku(), skuDetail);

                        if(m_kIAPStoreCurrency.length() == 0) m_kIAPStoreCurrency = skuDetail.getPriceCurrencyCode();
                        // Keeps only the type of the last entry, for the log line below.
                        receiptStr = skuDetail.getType();
                    }

                    Log.i(TAG, "Store onSkuDetailsResponse type: " + receiptStr + " count " + list.size());
                }
                break;
            default:
                Log.e(TAG,"Store onSkuDetailsResponse (not expected): " + responseCode + " " + responseMsg);
        }
    }

    /**
     * Separates a missing client from one that is not connected. Both count as not ready.
     */
    boolean isReady() {
        if(m_BillingClient == null) {
            Log.i(TAG, "BillingClient is null");
            return false;
        }

        return m_BillingClient.isReady();
    }

    /**
     * Connects on a new thread and only when not already connected. On disconnect it calls itself
     * again at once, so a dropped service is retried with no delay or limit.
     */
    void startConnection() {
        if (!m_BillingClient.isReady()) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "BillingClient: Start connection...");
                            m_BillingClient.startConnection(
                                    new BillingClientStateListener() {
                                        @Override
                                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                            int responseCode = billingResult.getResponseCode();
                                            String responseMsg = billingResult.getDebugMessage();
                                            if (responseCode == BillingClient.BillingResponseCode.OK){
                                                Log.i(TAG, "BillingClient has connected");
                                                // Set only here and never cleared, so after one
                                                // successful setup it stays true across later
                                                // disconnects.
                                                bHasGoogleAccount = true;

                                                // Loads inventory right after every successful
                                                // connection, including reconnections.
                                                queryPurchases();
                                            }else {
                                                Log.e(TAG, "BillingClient error : " + responseCode + " " + responseMsg);
                                            }
                                        }

                                        @Override
                                        public void onBillingServiceDisconnected() {
                                            startConnection();
                                        }
                                    });
                        }
                    }).start();
        }
    }


    /*
        訂單資訊取得 需通過 querySkuDetailsAsync
     */
    public String getIAPSkuDetailsList(List<String> iapProductIds) {
        // Returns "" before the first successful connection, and also when the id list is empty.
        if(!isReady() || !bHasGoogleAccount) {
            Log.i(TAG, "getIAPSkuDetailsList not ready");
            return "";
        }

        if(iapProductIds.size() == 0){
            Log.i(TAG, "getIAPSkuDetailsList not list");
            return "";
        }

        // Queries the store only while the cache is empty. Once either response has arrived, later
        // calls never query again, even for new ids.
        if(mIAPSkuDetailList.size() == 0){
            Log.i(TAG, "getIAPSkuDetailsList query count: " + iapProductIds.size());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(iapProductIds).setType(BillingClient.SkuType.INAPP);
            m_BillingClient.querySkuDetailsAsync(params.build(), this);
            SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
            params1.setSkusList(iapProductIds).setType(BillingClient.SkuType.SUBS);
            m_BillingClient.querySkuDetailsAsync(params1.build(), this);
            // Returns "" while both queries are in flight. The caller must call again after the
            // responses arrive to get the JSON.
            return "";
        }

        // The JSON is built on every call from the ids passed and the details cached so far, so
        // subscription items join once their response arrives. For ids [a, b, c] where only a
        // and c are cached, the array holds 2 entries.
        JSONArray DetailsArray = new JSONArray();
        for (int i = 0; i < iapProductIds.size(); ++i) {
            String skuId = iapProductIds.get(i);
            SkuDetails skuDetails = mIAPSkuDetailList.get(skuId);
            if (skuDetails != null)
                DetailsArray.put(skuDetails.getOriginalJson());
        }
        Log.i(TAG, "getIAPSkuDetailsList store count: " + DetailsArray.length());
        m_kIAPSkuDetailsListJson = DetailsArray.toString();

        return m_kIAPSkuDetailsListJson;
    }

    /**
     * Returns null when the cache is empty or the id has no details.
     */
    public SkuDetails getIAPStoreSkuDetails(String skuID) {
        if(mIAPSkuDetailList.size() == 0) return null;
        return mIAPSkuDetailList.get(skuID);
    }

    /**
     * Does nothing before the first successful connection. Otherwise it queries both product types
     * on a new thread.
     */
    void queryPurchases() {
        if(!isReady() || !bHasGoogleAccount) {
            Log.i(TAG, "queryPurchases billingClient not ready");
            return;
        }

        new Thread(
                new Runnable() {
                    public void run() {
                        Purchase.PurchasesResult queryConsumePurchases = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        if (null != queryConsumePurchases  && queryConsumePurchases.getPurchasesList() != null) {
                            // Replaces the list only when the store returns one, so a failed query
                            // keeps the previous inventory rather than emptying it.
                            mInApp_InventoryList.clear();
                            mInApp_InventoryList = queryConsumePurchases.getPurchasesList();
                        } else {
                            Log.i(TAG, "queryPurchases INAPP: null purchase list");
                        }

                        Purchase.PurchasesResult queryNonConsumePurchases = m_BillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (null != queryNonConsumePurchases && queryNonConsumePurchases.getPurchasesList() != null) {
                            mSubs_InventoryList.clear();
                            mSubs_InventoryList = queryNonConsumePurchases.getPurchasesList();
                        } else {
                            Log.i(TAG, "queryPurchases SUBS: null purchase list");
                        }

                        Log.i(TAG, String.format("queryPurchases was successful. Consume Item: %d, Subscription Item: %d",
                                mInApp_InventoryList.size(),
                                mSubs_InventoryList.size())
                        );
                        // Sent even when both queries returned nothing, so the event means the
                        // query ended, not that it succeeded.
                        notifyOnEventListener(IAP_QUERY_INVENTORY_FINISH, "");
                    }
                }).start();
    }

    /**
     * Returns the product details JSON for each owned subscription. Subscriptions without cached
     * details are skipped, and the result is "[]" when none match.
     */
    String getSubsItems() {
        JSONArray jsonArray = new JSONArray();
        for (Purchase purchase : mSubs_InventoryList) {
            if(mIAPSkuDetailList != null) {
                SkuDetails skuData = mIAPSkuDetailList.get(purchase.getSku());
                if (skuData == null) continue;
                jsonArray.put(skuData.getOriginalJson());
            }
        }

        return jsonArray.toString();
    }
    //endregion

    //region 訂單管理機制
    public String getSubscribeReceipt() {
        // Returns "" when there are no subscriptions, but otherwise a JSON array of the raw
        // purchase data of every owned subscription.
        if (mSubs_InventoryList == null || mSubs_InventoryList.size() == 0) {
            Log.i(TAG, "No purchased subscribe item.");
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        for (Purchase purchase : mSubs_InventoryList) {
            jsonArray.put(purchase.getOriginalJson());
        }

        return jsonArray.toString();
    }

    /**
     * Reports success even when there are no subscriptions, with "" as the receipt and an empty
     * profile id.
     */
    public void checkSubscribeReceipt() {
        notifyOnEventListener(IAP_PURCHASE_SUCCESS, getSubscribeReceipt(), "");
    }

    public void onDestroy(){
        Log.i(TAG, "onDestroy");

        // The connection is ended even while it is still connecting or reconnecting.
        if (m_BillingClient != null) {
            m_BillingClient.endConnection();
        }
    }

    /**
     * Refreshes inventory when the activity returns, for example after a purchase finished outside
     * the app. The refresh is skipped until the first connection has succeeded.
     */
    public void onResume(){
        Log.i(TAG, "onResume");
        queryPurchases();
    }

    /**
     * Needs a ready client and cached details for productID, so getIAPSkuDetailsList must already
     * have returned data. The outcome comes later through onPurchasesUpdated, not from this
     * method.
     */
    public void PurchaseItem(String productID, String orderID, int dwIdx) {
        if(!isReady()) {
            Log.e(TAG, "PurchaseItem billingClient is not ready.");
            return;
        }

        Log.i(TAG, String.format("PurchaseItem, launching purchase flow: %s type: %s", productID, dwIdx));

        // dwIdx is only logged. A product missing from the cache fails with no event.
        SkuDetails skuDetails = mIAPSkuDetailList.get(productID);
        if(skuDetails == null) {
            Log.i(TAG, "PurchaseItem, can't find item: "+ productID + ", login first!");
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(XlAccountAPI.GetUserID())
                .setObfuscatedProfileId(orderID)
                .build();

        // The returned result is only logged; a failed launch sends no event here.
        BillingResult billingResult = m_BillingClient.launchBillingFlow(mMainAC, billingFlowParams);
        Log.i(TAG, "PurchaseItem: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    public void RetryItem(){
        // Consumable
        if ((mInApp_InventoryList == null || mInApp_InventoryList.size() == 0) &&
            (mSubs_InventoryList == null || mSubs_InventoryList.size() == 0)) {
            Log.i(TAG, "No purchased item need to retry.");
            return;
        }

        // With any in-app purchase present, only the first non-null one is considered and the
        // method returns, so subscriptions are not checked in that call. For example, with in-app
        // [null, p1, p2], only p1 is reported.
        for (Purchase purchase : mInApp_InventoryList) {
            if (null == purchase) continue;
            Log.i(TAG, "RetryItem get Purchase sku["+purchase.getSku()+"] payload[" + purchase.getAccountIdentifiers().getObfuscatedProfileId() + "]");
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The retry is logged over HTTP before the host is told of the success again.
                XlHttpLog.EventLog_purchase_retry(purchase.getSku(), purchase.getOrderId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                notifyOnEventListener(IAP_PURCHASE_SUCCESS, purchase.toString(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
            }else{
                Log.i(TAG, "Purchase is PENDING " + purchase.getPurchaseState());
            }
            return;
        }

        // Non-Consumable
        for (Purchase purchase : mSubs_InventoryList) {
            // Reached only when the in-app list has no non-null entry. Like the loop above, it
            // handles at most one purchase.
            if (null == purchase) continue;
            Log.i(TAG, "RetryItem get Purchase sku["+purchase.getSku()+"] payload[" + purchase.getAccountIdentifiers().getObfuscatedProfileId() + "]");

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledged subscriptions are already settled, so only unacknowledged ones are
                // reported again.
                if(!purchase.isAcknowledged()){
                    XlHttpLog.EventLog_purchase_retry(purchase.getSku(), purchase.getOrderId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    notifyOnEventListener(IAP_PURCHASE_SUCCESS, purchase.toString(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                }else{
                    Log.i(TAG, "Subs Purchase is Acknowledged: "+ purchase.getPurchaseState() + " isAutoRenew: " + purchase.isAutoRenewing());
                }
            }else{
                Log.i(TAG, "Subs Purchase is PENDING: " + purchase.getPurchaseState());
            }
            break;
        }
    }

    /**
     * Consumes only a PURCHASED item. A pending one is logged and gets no event.
     */
    void handleConsumable(final Purchase purchase) {
        Log.i(TAG, "handleConsumable: " + purchase.getSku());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Log.i(TAG, "onConsumeResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            notifyOnEventListener(IAP_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                            // Only this purchase leaves the in-app list; other unconsumed ones stay
                            // for RetryItem and HasInventory.
                            mInApp_InventoryList.remove(purchase);
                        } else {
                            notifyOnEventListener(IAP_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        }
                    }
                };
                // The result arrives asynchronously in the listener above.
                m_BillingClient.consumeAsync(consumeParams, listener);
        } else {
            Log.i(TAG, "handleConsumable PurchaseState "+ purchase.getPurchaseState() +" is not PURCHASED");
        }
    }

    /**
     * Acknowledges a purchased subscription. The result is reported with the same consume codes as
     * in-app items.
     */
    void handleNonConsumable(final Purchase purchase) {
        Log.i(TAG, "handleNonConsumable: " + purchase.getSku());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        Log.i(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + billingResult.getDebugMessage());

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            notifyOnEventListener(IAP_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        } else {
                            notifyOnEventListener(IAP_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        }
                    }
                };
                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }else{
                // An already acknowledged purchase sends no event, so a caller waiting for
                // IAP_CONSUME_SUCCESS gets no reply.
                Log.i(TAG, "handleNonConsumable isAcknowledged");
            }
        } else {
            Log.i(TAG, "handleNonConsumable PurchaseState "+ purchase.getPurchaseState() +" is not PURCHASED");
        }
    }
    /**
     * purchaseData is compared with each purchase's product id. Subscriptions are searched before
     * in-app items, and only the first match is handled.
     */
    public void ConsumeItem(String purchaseData, String dataSignature) {
        Log.i(TAG, "ConsumeItem: "+ purchaseData);
        // if mSubs
        for (Purchase purchase : mSubs_InventoryList) {
            if (purchase.getSku().contentEquals(purchaseData)) {
                handleNonConsumable(purchase);
                return;
            }
        }

        // if mInApp
        for (Purchase purchase : mInApp_InventoryList) {
            if (purchase.getSku().contentEquals(purchaseData)) {
                handleConsumable(purchase);
                return;
            }
        }

        // Sends no event when the product is not in either inventory list.
        Log.i(TAG, "No item need to consume");
    }

    /**
     * True when either inventory list holds any purchase, including pending or already
     * acknowledged ones.
     */
    public boolean HasInventory() {
        return ( mInApp_InventoryList != null &&  mInApp_InventoryList.size()>0) ||
                (mSubs_InventoryList != null &&  mSubs_InventoryList.size()>0);
    }
    //endregion

    public static interface OnEventListener{
        public void onEventCall(int dwIAPType, int nCode, String... args);
    };
}
