// Stand-in for Google Play Billing's purchases query parameters.
package com.android.billingclient.api;

public final class s_2 {
    final String productType;

    private s_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        /** "inapp" or "subs". */
        public Builder b(String type) {
            productType = type;
            return this;
        }

        /**
         * A null type is kept here, whereas Google Play Billing's builder throws.
         */
        public s_2 a() {
            return new s_2(productType);
        }
    }
}
