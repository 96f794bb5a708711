// Stand-in for Google Play Billing's acknowledge listener type.
package com.android.billingclient.api;

public interface b_2 {
    void a(h_2 billingResult);
}
