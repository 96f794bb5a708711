// Stand-in for Google Play Billing's purchases-updated listener type.
package com.android.billingclient.api;

import java.util.List;

public interface p_2 {
    void onPurchasesUpdated(h_2 billingResult, List<Purchase> purchases);
}
