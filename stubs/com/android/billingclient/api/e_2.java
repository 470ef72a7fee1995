/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

import java.util.List;

/** The parameters of a product details query. */
public class e_2 {
    final List<String> skus;

    private e_2(List<String> skus) {
        this.skus = skus;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus;

        public a_2 b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a_2 c(String skuType) {
            return this;
        }

        public e_2 a() {
            return new e_2(skus);
        }
    }
}
