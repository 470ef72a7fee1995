/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The billing client. */
public class a_2 {
    private static final List<Purchase> owned = new ArrayList<>();
    private final h0.e_2 purchasesListener;
    private boolean ready;

    private a_2(h0.e_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Makes a product owned; for tests only. */
    public static void ownForTest(String sku) {
        owned.add(new Purchase(sku));
    }

    /** Forgets every owned product; for tests only. */
    public static void resetForTest() {
        owned.clear();
    }

    public static Builder d(Context context) {
        return new Builder();
    }

    /** Connects, then tells the listener that setup finished. */
    public void g(h0.c_2 listener) {
        ready = true;
        listener.b(new d_2(d_2.OK));
    }

    public boolean b() {
        return ready;
    }

    /** Reports the owned purchases of the given type. */
    public void e(String skuType, h0.d_2 listener) {
        listener.a(new d_2(d_2.OK), new ArrayList<>(owned));
    }

    /** Gives the details of each product asked for. */
    public void f(e_2 params, h0.f_2 listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        listener.a(new d_2(d_2.OK), details);
    }

    /** A purchase flow that ends without a purchase, as the user cancelling it. */
    public d_2 c(Activity activity, c_2 params) {
        d_2 result = new d_2(d_2.USER_CANCELED);
        purchasesListener.g(result, new ArrayList<Purchase>());
        return result;
    }

    public void a(h0.a_2 params, h0.b_2 listener) {
        for (Purchase purchase : owned) {
            if (purchase.c().equals(params.token)) {
                purchase.acknowledged = true;
            }
        }
        listener.a(new d_2(d_2.OK));
    }

    public static class Builder {
        private h0.e_2 listener;

        public Builder b() {
            return this;
        }

        public Builder c(h0.e_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }
}
