// Stand-in for Google Play Billing's product details (the name the library's build gives it):
// what the store's catalog holds for a product.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public final class l_2 {
    private final String productId;
    private final String productType;
    private final b_2 oneTimeOffer;
    private final List<d_2> subscriptionOffers;

    /** An in-app product and its one price. */
    public l_2(String productId, b_2 price) {
        this(productId, "inapp", price, null);
    }

    /** A subscription and its offers. */
    public l_2(String productId, d_2... offers) {
        this(productId, "subs", null, Arrays.asList(offers));
    }

    private l_2(String productId, String productType, b_2 oneTimeOffer, List<d_2> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    /** The description: the catalog here keeps no texts, so it is the id, as are name and title. */
    public String a() {
        return productId;
    }

    /** The name. */
    public String b() {
        return productId;
    }

    /** The one-time offer of an in-app product; null for a subscription. */
    public b_2 c() {
        return oneTimeOffer;
    }

    public String d() {
        return productId;
    }

    /** "inapp" or "subs". */
    public String e() {
        return productType;
    }

    /** The offers of a subscription; null for an in-app product. */
    public List<d_2> f() {
        return subscriptionOffers;
    }

    /** The title. */
    public String g() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + "}";
    }

    /** A price: a one-time offer, or a phase of a subscription offer. */
    public static final class b_2 {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String currencyCode;

        public b_2(String formattedPrice, long priceAmountMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return priceAmountMicros;
        }

        public String c() {
            return currencyCode;
        }
    }

    /** The pricing phases of a subscription offer. */
    public static final class c_2 {
        private final List<b_2> phases;

        c_2(List<b_2> phases) {
            this.phases = phases;
        }

        public List<b_2> a() {
            return phases;
        }
    }

    /** A subscription offer: its base plan, token and pricing phases. */
    public static final class d_2 {
        private final String basePlanId;
        private final String offerToken;
        private final c_2 pricingPhases;

        public d_2(String basePlanId, String offerToken, b_2... phases) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = new c_2(Arrays.asList(phases));
        }

        public String a() {
            return basePlanId;
        }

        public String b() {
            return offerToken;
        }

        public c_2 c() {
            return pricingPhases;
        }
    }
}
