// Stand-in for Google Play Billing's connection listener type (the library's build names it f).
package com.android.billingclient.api;

public interface f {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(h_2 billingResult);
}
