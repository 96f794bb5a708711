// Stand-in for Google Play Billing's client (the name the library's build gives it), in place of
// the Play Store: it answers unpaid. Its catalog is empty until a test's own call adds products,
// and a billing flow pays only when a test's own call has set the next one to. Answers come on
// the main looper, as the store answers later; they are logged under the tag "BillingClient".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class d_2 {
    private static final String TAG = "BillingClient";
    private static final Map<String, l_2> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPays;

    private final Context context;
    private final p_2 purchasesUpdatedListener;
    private boolean ready;

    private d_2(Context context, p_2 listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder f(Context context) {
        return new Builder(context);
    }

    /** For tests: puts a product in the store's catalog. */
    public static void addProduct(l_2 product) {
        catalog.put(product.d(), product);
    }

    /** For tests: makes the next billing flow pay. */
    public static void setNextFlowPays(boolean pays) {
        nextFlowPays = pays;
    }

    /** Connects. */
    public void j(f listener) {
        // Setup always reports 0, and onBillingServiceDisconnected is never called; the library's
        // connection can fail or drop.
        post(() -> {
            ready = true;
            Log.i(TAG, "connected");
            listener.onBillingSetupFinished(new h_2(0, ""));
        });
    }

    /** Whether it is connected. */
    public boolean d() {
        return ready;
    }

    /** Answers the details of the catalog's products that match the ids and types asked for. */
    public void g(q_2 params, m_2 listener) {
        List<l_2> found = new ArrayList<>();
        for (q_2.b_2 product : params.products) {
            l_2 details = catalog.get(product.productId);
            if (details != null && details.e().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(new h_2(0, ""), found));
    }

    /** Launches the billing flow; its end reaches the purchases-updated listener. */
    public h_2 e(Activity activity, g_2 params) {
        // The activity and the offer token go unused: the outcome rests on nextFlowPays alone,
        // while the library opens the store's purchase screen over the activity.
        l_2 details = params.products.get(0).productDetails;
        boolean pays = nextFlowPays;
        nextFlowPays = false;
        Log.i(TAG, "billing flow: " + details.d() + (pays ? ", paid" : ", not paid"));
        post(() -> {
            if (!pays) {
                purchasesUpdatedListener.onPurchasesUpdated(new h_2(1, "User canceled"), null);
                return;
            }
            Purchase purchase = buy(details);
            owned.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new h_2(0, ""), Collections.singletonList(purchase));
        });
        return new h_2(0, "");
    }

    private Purchase buy(l_2 details) {
        String orderId = "GPA." + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", details.d())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("acknowledged", false);
            return new Purchase(orderId, json.toString(), token, details.e());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the owned purchases of the type. */
    public void i(s_2 params, o_2 listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(new h_2(0, ""), found));
    }

    /** Consumes an owned purchase: 0, and the store forgets it; 8 (not owned) otherwise. */
    public void b(i_2 params, j_2 listener) {
        Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        h_2 result = ownedResult(purchase);
        post(() -> listener.a(result, params.purchaseToken));
    }

    /** Acknowledges an owned purchase. */
    public void a(a_2 params, b_2 listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        h_2 result = ownedResult(purchase);
        Log.i(TAG, "acknowledge: " + result);
        post(() -> listener.a(result));
    }

    /** 0 for an owned purchase, 8 (not owned) otherwise. */
    private static h_2 ownedResult(Purchase purchase) {
        return purchase != null ? new h_2(0, "") : new h_2(8, "Item not owned");
    }

    private static Purchase find(String token) {
        for (Purchase purchase : owned) {
            if (purchase.e().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private p_2 listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder c(p_2 purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public d_2 a() {
            return new d_2(context, listener);
        }
    }
}
