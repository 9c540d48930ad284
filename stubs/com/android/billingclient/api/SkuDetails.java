// Stand-in for the Play billing library: a product's details.
package com.android.billingclient.api;

public class SkuDetails {
    private final String productId;
    private final String price;

    SkuDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String b() {
        return productId;
    }

    public String a() {
        return price;
    }
}
