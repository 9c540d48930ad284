// Stand-in for the Play billing library's client, which no registry here serves. It answers unpaid:
// it connects, owns nothing and gives details for the product ids asked for, and a launched purchase
// ends with none. Only a test's own call to setOwned gives it owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    private static final List owned = new ArrayList();
    private final m0.f_2 purchasesListener;

    private a_2(m0.f_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * For tests only: the products that the user owns from now on, none when called without any.
     */
    public static void setOwned(String... productIds) {
        owned.clear();
        for (String productId : productIds) {
            owned.add(new Purchase(productId, 1, "token-" + productId));
        }
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private m0.f_2 purchasesListener;

        public Builder c(m0.f_2 listener) {
            this.purchasesListener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(purchasesListener);
        }
    }

    public void f(m0.d_2 listener) {
        listener.a(new d_2(OK));
    }

    /**
     * Gives every owned purchase whatever the params ask.
     */
    public void d(m0.g_2 params, m0.e_2 listener) {
        listener.a(new d_2(OK), new ArrayList(owned));
    }

    public void e(e_2 params, m0.h_2 listener) {
        List details = new ArrayList();
        for (Object productId : params.productIds()) {
            details.add(new SkuDetails((String) productId, ""));
        }
        listener.a(new d_2(OK), details);
    }

    /**
     * Calls the purchases listener before returning, unlike Play billing, which reports later.
     */
    public d_2 b(Activity activity, c_2 params) {
        List bought = new ArrayList();
        for (Object o : owned) {
            if (((Purchase) o).b().contains(params.sku().b())) {
                bought.add(o);
            }
        }
        d_2 result = new d_2(bought.isEmpty() ? BILLING_UNAVAILABLE : OK);
        purchasesListener.a(result, bought.isEmpty() ? null : bought);
        return result;
    }

    public void a(m0.a_2 params, m0.b_2 listener) {
        for (Object o : owned) {
            if (((Purchase) o).d().equals(params.token())) {
                ((Purchase) o).acknowledge();
            }
        }
        listener.a(new d_2(OK));
    }
}
