/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

/** The parameters of a purchase flow. */
public class c_2 {
    final SkuDetails skuDetails;

    private c_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private SkuDetails skuDetails;

        public a_2 b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public c_2 a() {
            return new c_2(skuDetails);
        }
    }
}
