/* Stand-in for Google Play Billing 3 (a billing service that can't be had here): a listener. */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
