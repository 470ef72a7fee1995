/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

/** The details of a product. */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
