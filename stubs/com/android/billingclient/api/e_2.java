// Stand-in for the Play billing library: which products' details to list.
package com.android.billingclient.api;

import java.util.List;

public class e_2 {
    private final List productIds;

    private e_2(List productIds) {
        this.productIds = productIds;
    }

    List productIds() {
        return productIds;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List productIds;

        public a_2 b(List productIds) {
            this.productIds = productIds;
            return this;
        }

        /**
         * Ignores the product type, which the billing library's builder stores for the query.
         */
        public a_2 c(String type) {
            return this;
        }

        public e_2 a() {
            return new e_2(productIds);
        }
    }
}
