// Stand-in for the Play Billing library (com.android.billingclient): not served by any registry; only what the app calls. It answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;

/** The stand-in never creates a purchase. */
public class Purchase {
    private Purchase() {
    }

    public String getOriginalJson() {
        return "";
    }

    public String getSignature() {
        return "";
    }

    public String getPurchaseToken() {
        return "";
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }
}
