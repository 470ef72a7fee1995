/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package com.android.billingclient.api;

/** A billing result. */
public class d_2 {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    private final int responseCode;

    d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
