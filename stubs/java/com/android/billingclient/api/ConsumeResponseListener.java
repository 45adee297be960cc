// Stand-in for the Play Billing library (com.android.billingclient): not served by any registry; only what the app calls. It answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
