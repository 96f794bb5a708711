// Stand-in for Google Play Billing's purchases query listener type.
package com.android.billingclient.api;

import java.util.List;

public interface o_2 {
    void onQueryPurchasesResponse(h_2 billingResult, List<Purchase> purchases);
}
