// Stand-in for Google Play Billing's billing flow parameters.
package com.android.billingclient.api;

import java.util.List;

public final class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> productDetailsParamsList) {
            products = productDetailsParamsList;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** One product to buy: its details and, for a subscription, the offer's token. */
    public static final class b_2 {
        final l_2 productDetails;
        final String offerToken;

        private b_2(l_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static ParamsBuilder a() {
            return new ParamsBuilder();
        }
    }

    public static final class ParamsBuilder {
        private l_2 productDetails;
        private String offerToken;

        public ParamsBuilder c(l_2 details) {
            productDetails = details;
            return this;
        }

        public ParamsBuilder b(String token) {
            offerToken = token;
            return this;
        }

        /**
         * Nothing is checked here, while the library's build refuses missing product details and,
         * for a subscription, a missing offer token.
         */
        public b_2 a() {
            return new b_2(productDetails, offerToken);
        }
    }
}
