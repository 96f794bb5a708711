// Stand-in for Google Play Billing's purchase, as the store stand-in makes it.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String originalJson;
    private final String purchaseToken;
    final String productType;
    boolean acknowledged;

    Purchase(String orderId, String originalJson, String purchaseToken, String productType) {
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.purchaseToken = purchaseToken;
        this.productType = productType;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return originalJson;
    }

    /** The purchase state: 1 is PURCHASED, the only state this store gives. */
    public int d() {
        return 1;
    }

    public String e() {
        return purchaseToken;
    }

    public boolean g() {
        // Set on this very object by d_2.a, while the library reads it from the JSON, which never
        // changes.
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
