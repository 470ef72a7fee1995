/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** An owned purchase. */
public class Purchase {
    private final String sku;
    boolean acknowledged;

    Purchase(String sku) {
        this.sku = sku;
    }

    /** The purchase state: 1, purchased. */
    public int b() {
        return 1;
    }

    /** The purchase token. */
    public String c() {
        return "token-" + sku;
    }

    public List<String> e() {
        return Collections.singletonList(sku);
    }

    public boolean f() {
        return acknowledged;
    }
}
