// Stand-in for Google Play Billing's consume parameters.
package com.android.billingclient.api;

public final class i_2 {
    final String purchaseToken;

    private i_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder b(String token) {
            purchaseToken = token;
            return this;
        }

        public i_2 a() {
            // Builds without checking that a token was set, while the library's build throws when
            // it was not.
            return new i_2(purchaseToken);
        }
    }
}
