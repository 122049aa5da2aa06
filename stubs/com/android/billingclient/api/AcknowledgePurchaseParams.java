// Stand-in for Play Billing's acknowledge parameters (billing service, not rebuilt); its builder is the object itself.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    /**
     * Drops the token, which Play Billing keeps.
     */
    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
