// Stand-in for the Play Billing library (com.android.billingclient): not served by any registry; only what the app calls. It answers unpaid.
package com.android.billingclient.api;

/** The stand-in never lists a product. */
public class SkuDetails {
    private SkuDetails() {
    }

    public String getSubscriptionPeriod() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public String getSku() {
        return "";
    }
}
