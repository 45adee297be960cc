// Stand-in for the Play Billing library (com.android.billingclient): not served by any registry; only what the app calls. It answers unpaid.
package com.android.billingclient.api;

public class ConsumeParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams();
        }
    }
}
