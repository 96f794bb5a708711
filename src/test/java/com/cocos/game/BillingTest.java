/*
 * Robolectric tests of billing as the game drives it through AppHelper: buying and subscribing,
 * consuming, price lookups, owned purchases, and the empty callbacks for every failure. Products
 * are set up with d_2 and l_2 before each call. d_2.setNextFlowPays(true) comes before each
 * purchase that is meant to succeed. Results are read back from the last script the game receives,
 * whose string argument argument() decodes, and from what billing, Firebase and AppsFlyer log.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Buy, subscribe, consume, prices, owned purchases. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Billing callbacks are expected without the window['AndroidHelper'] guard that the lifecycle
     * and album scripts carry.
     */
    private static final String GAME = "AndroidHelper.getInstance().";

    @Test
    public void buyingAProductTellsTheGameAcknowledgesAndLogsThePurchase() throws JSONException {
        TestApp.start();
        d_2.addProduct(new l_2("coins_100", new l_2.b_2("$1.99", 1990000, "USD")));
        d_2.setNextFlowPays(true);

        AppHelper.billing("coins_100");
        TestApp.idle();

        // onBilling carries the purchase as a JSON string, and its orderId becomes the Firebase
        // transaction_id.
        JSONObject purchase = new JSONObject((String) argument("onBilling"));
        assertEquals("coins_100", purchase.getString("productId"));
        // Response code 0 is the billing library's OK, so the purchase was acknowledged.
        assertTrue(TestApp.logs("BillingClient").contains("acknowledge: Response Code: 0, Debug Message: "));
        // Value and currency are logged to both Firebase and AppsFlyer, with content type inapp
        // for a one-time product.
        assertLogged("FirebaseAnalytics", "logEvent: purchase ",
                "transaction_id=" + purchase.getString("orderId"), "currency=USD", "value=1.99");
        assertLogged("AppsFlyer", "logEvent: af_purchase ",
                "af_revenue=1.99", "af_content_id=coins_100", "af_currency=USD", "af_content_type=inapp");
    }

    @Test
    public void subscribingGoesThroughTheFirstOffer() throws JSONException {
        TestApp.start();
        d_2.addProduct(new l_2("vip_month", new l_2.d_2("monthly", "offer-1", new l_2.b_2("$4.99", 4990000, "EUR")),
                new l_2.d_2("yearly", "offer-2", new l_2.b_2("$39.99", 39990000, "EUR"))));
        d_2.setNextFlowPays(true);

        // Of the two offers, only the first (offer-1, in EUR) is bought and logged, and
        // af_content_type is subs.
        AppHelper.billingSubs("vip_month");
        TestApp.idle();

        assertEquals("vip_month", new JSONObject((String) argument("onBilling")).getString("productId"));
        assertTrue(TestApp.logs("IAP_HELPER").contains("billing: ,offer-1"));
        assertLogged("AppsFlyer", "logEvent: af_purchase ",
                "af_revenue=4.99", "af_content_id=vip_month", "af_currency=EUR", "af_content_type=subs");
    }

    @Test
    public void consumingAnOwnedPurchaseOnlyOnce() throws JSONException {
        TestApp.start();
        d_2.addProduct(new l_2("hint_pack", new l_2.b_2("$0.99", 990000, "USD")));
        d_2.setNextFlowPays(true);
        AppHelper.billing("hint_pack");
        TestApp.idle();
        String token = new JSONObject((String) argument("onBilling")).getString("purchaseToken");

        // The first consume reports true. The same token used again is no longer owned and gets
        // the empty onConsume().
        AppHelper.consume(token);
        TestApp.idle();
        assertEquals(GAME + "onConsume(true)", TestApp.lastScript());
        AppHelper.consume(token);
        TestApp.idle();
        assertEquals(GAME + "onConsume()", TestApp.lastScript());
    }

    @Test
    public void pricesOfProductsAndOfTheFirstSubscriptionsOffers() throws JSONException {
        TestApp.start();
        d_2.addProduct(new l_2("gems_10", new l_2.b_2("$0.49", 490000, "USD")));
        d_2.addProduct(new l_2("gems_50", new l_2.b_2("$1.49", 1490000, "USD")));
        d_2.addProduct(new l_2("pass", new l_2.d_2("week", "w", new l_2.b_2("$0.99", 990000, "USD")),
                new l_2.d_2("month", "m", new l_2.b_2("$2.99", 2990000, "USD"))));

        // The ids go in as a JSON array string, and the answer is a JSON object from each id to
        // its formatted price.
        AppHelper.queryProductDetails("[\"gems_10\",\"gems_50\"]");
        TestApp.idle();
        JSONObject prices = new JSONObject((String) argument("onQueryProductDetails"));
        assertEquals("$0.49", prices.getString("gems_10"));
        assertEquals("$1.49", prices.getString("gems_50"));

        // pass gets its first entry's price, and pass_month gets the price of pass's entry
        // labelled month, $2.99.
        AppHelper.queryProductDetailsSubs("[\"pass\",\"pass_month\"]");
        TestApp.idle();
        prices = new JSONObject((String) argument("onQueryProductDetailsSubs"));
        assertEquals("$0.99", prices.getString("pass"));
        assertEquals("$2.99", prices.getString("pass_month"));
    }

    @Test
    public void ownedPurchasesOfEachType() throws JSONException {
        TestApp.start();
        d_2.addProduct(new l_2("no_ads", new l_2.b_2("$2.99", 2990000, "USD")));
        d_2.addProduct(new l_2("club", new l_2.d_2("club", "c", new l_2.b_2("$1.99", 1990000, "USD"))));
        d_2.setNextFlowPays(true);
        AppHelper.billing("no_ads");
        TestApp.idle();
        d_2.setNextFlowPays(true);
        AppHelper.billingSubs("club");
        TestApp.idle();

        AppHelper.queryPurchases();
        TestApp.idle();
        // queryPurchases lists only one-time products; the subscription shows up only in
        // queryPurchasesSubs.
        assertTrue(productIds(argument("onQueryPurchases")).contains("\"no_ads\""));
        assertFalse(productIds(argument("onQueryPurchases")).contains("\"club\""));
        AppHelper.queryPurchasesSubs();
        TestApp.idle();
        assertTrue(productIds(argument("onQueryPurchasesSubs")).contains("\"club\""));
    }

    @Test
    public void unpaidUnknownOrOfferlessAndMalformedAnswerTheEmptyCallback() {
        TestApp.start();
        d_2.addProduct(new l_2("stars", new l_2.b_2("$0.99", 990000, "USD")));
        d_2.addProduct(new l_2("trial", new l_2.d_2[0]));

        // stars is known, but no paying flow was set, so the purchase answers empty; trial has no
        // offers.
        assertEquals(GAME + "onBilling()", after(() -> AppHelper.billing("stars")));
        assertEquals(GAME + "onBilling()", after(() -> AppHelper.billing("unknown")));
        assertEquals(GAME + "onBilling()", after(() -> AppHelper.billingSubs("trial")));
        assertEquals(GAME + "onConsume()", after(() -> AppHelper.consume("not-owned")));
        // "[gems" is not valid JSON, and an unknown id yields no prices; both answer with no
        // argument.
        assertEquals(GAME + "onQueryProductDetails()", after(() -> AppHelper.queryProductDetails("[gems")));
        assertEquals(GAME + "onQueryProductDetails()", after(() -> AppHelper.queryProductDetails("[\"unknown\"]")));
        assertEquals(GAME + "onQueryProductDetailsSubs()", after(() -> AppHelper.queryProductDetailsSubs("[\"unknown\"]")));
    }

    @Test
    public void beforeBillingConnectsEveryCallAnswersItsEmptyCallback() {
        AppActivity activity = TestApp.start();
        // Forgetting and re-creating IAPHelper gives a client that has not connected yet. No idle
        // runs until every call is made.
        TestApp.forget(IAPHelper.class);
        IAPHelper.getInstance().init(activity);
        int before = TestApp.scripts().size();

        AppHelper.billing("coins_100");
        AppHelper.billingSubs("vip_month");
        AppHelper.consume("token");
        AppHelper.queryProductDetails("[\"coins_100\"]");
        AppHelper.queryProductDetailsSubs("[\"vip_month\"]");
        AppHelper.queryPurchases();
        AppHelper.queryPurchasesSubs();
        TestApp.idle();

        List<String> scripts = TestApp.scripts();
        // Once the queue is idled, each call has answered its own empty callback, in call order.
        assertEquals(List.of("onBilling()", "onBilling()", "onConsume()", "onQueryProductDetails()",
                "onQueryProductDetailsSubs()", "onQueryPurchases()", "onQueryPurchasesSubs()")
                .stream().map(s -> GAME + s).toList(), scripts.subList(before, scripts.size()));
    }

    private static void assertLogged(String tag, String start, String... parts) {
        // Only the first message with the prefix is checked, and get() fails the test when there
        // is none.
        String logged = TestApp.logs(tag).stream().filter(m -> m.startsWith(start)).findFirst().get();
        for (String part : parts) {
            assertTrue(logged, logged.contains(part));
        }
    }

    private static String after(Runnable call) {
        // Idling lets the asynchronous answer arrive before the last script is read.
        call.run();
        TestApp.idle();
        return TestApp.lastScript();
    }

    /** The argument of the game's last callback, which must be the one named. */
    private static Object argument(String callback) throws JSONException {
        String script = TestApp.lastScript();
        // Requiring (" ensures the argument is a string literal and not an empty call.
        assertTrue(script, script.startsWith(GAME + callback + "(\""));
        // Dropping the closing parenthesis leaves a JSON string literal. nextValue unescapes it
        // into the inner JSON text, which callers parse again.
        return new JSONTokener(script.substring((GAME + callback + "(").length(), script.length() - 1)).nextValue();
    }

    private static String productIds(Object purchases) throws JSONException {
        JSONArray array = new JSONArray((String) purchases);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            // Quoting each id makes contains match whole ids, so "club" cannot match inside a
            // longer id.
            ids.append(JSONObject.quote(array.getJSONObject(i).getString("productId")));
        }
        return ids.toString();
    }
}
