/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package h0;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Told when purchases change. */
public interface e_2 {
    void g(d_2 billingResult, List<Purchase> purchases);
}
