// Stand-in for the Play billing library: an owned purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final ArrayList products;
    private final int state;
    private final String token;
    private boolean acknowledged;

    /**
     * Holds exactly one product id; the library's Purchase is built from purchase JSON and a
     * signature.
     */
    Purchase(String productId, int state, String token) {
        this.products = new ArrayList(Collections.singletonList(productId));
        this.state = state;
        this.token = token;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public ArrayList b() {
        return products;
    }

    public ArrayList f() {
        return products;
    }

    /** 1 purchased, 2 pending */
    public int c() {
        return state;
    }

    public String d() {
        return token;
    }

    public boolean g() {
        return acknowledged;
    }
}
