// Stand-in for Google Play Billing's consume listener type.
package com.android.billingclient.api;

public interface j_2 {
    void a(h_2 billingResult, String purchaseToken);
}
