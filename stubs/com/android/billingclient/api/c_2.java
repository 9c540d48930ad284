// Stand-in for the Play billing library: what a purchase flow buys.
package com.android.billingclient.api;

public class c_2 {
    private final SkuDetails sku;

    private c_2(SkuDetails sku) {
        this.sku = sku;
    }

    SkuDetails sku() {
        return sku;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails sku;

        public Builder b(SkuDetails sku) {
            this.sku = sku;
            return this;
        }

        public c_2 a() {
            return new c_2(sku);
        }
    }
}
