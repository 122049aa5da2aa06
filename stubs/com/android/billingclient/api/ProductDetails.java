// Stand-in for Play Billing's product details; a test lists them in the store with BillingClient.addToStore (billing service, not rebuilt).
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;

    /**
     * Play Billing builds these from JSON and has no public constructor.
     */
    public ProductDetails(String productId, String productType, String name) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }
}
