// Stand-in for Google Play Billing's product details query parameters.
package com.android.billingclient.api;

import java.util.List;

public final class q_2 {
    final List<b_2> products;

    private q_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> productList) {
            products = productList;
            return this;
        }

        public q_2 a() {
            return new q_2(products);
        }
    }

    /** One product asked for: its id and type. */
    public static final class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static ProductBuilder a() {
            return new ProductBuilder();
        }
    }

    public static final class ProductBuilder {
        private String productId;
        private String productType;

        public ProductBuilder b(String id) {
            productId = id;
            return this;
        }

        public ProductBuilder c(String type) {
            productType = type;
            return this;
        }

        /**
         * A missing id or type is kept as null in this stub, whereas Google Play Billing's product
         * builder throws.
         */
        public b_2 a() {
            return new b_2(productId, productType);
        }
    }
}
