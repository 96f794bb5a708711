/*
 * Connects the Android billing client to the Cocos game's script side: the script calls these
 * public methods, and each answer comes back as a call on AndroidHelper.getInstance() in the
 * game's script code. Every public method first checks isInitialized, then does its client work on
 * the UI thread through activity.runOnUiThread, and posts its result to the game thread with
 * CocosHelper.runOnGameThread and CocosJavascriptJavaBridge.evalString. A callback with no
 * argument means failure; a callback with a quoted JSON string means success. init must run once
 * before anything else, because it sets activity, mainHandler and billingClient and starts the
 * connection whose success sets isInitialized. A finished purchase arrives through the listener
 * registered in init, not through billing or billingSubs, which only start the flow.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.s_2;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one billing session for the whole process; all state lives in instance fields of the
 * singleton, so the public methods only work together when every caller goes through
 * getInstance().
 */
public class IAPHelper {
    /**
     * Created lazily by getInstance and never replaced, so state such as isInitialized and tries
     * lasts for the life of the process.
     */
    private static IAPHelper instance = null;

    private static final String TAG = "IAP_HELPER";


    /**
     * Set by init; it is the context for building billingClient, the thread target for
     * runOnUiThread in every public method, and the argument passed to billingClient.e when a flow
     * is launched.
     */
    private Activity activity;
    private d_2 billingClient;
    /**
     * The product last passed to a launch method; the purchase listener in init reads it to build
     * analytics events. Only the two launch methods assign it and nothing sets it back to null, so
     * a later purchase update is reported against the most recently launched product.
     */
    private l_2 billingProductDetails;

    /**
     * Counts disconnect callbacks; startConnection compares it with 3 to cap how many delayed
     * reconnects are scheduled.
     */
    private int tries = 0;
    /**
     * Bound to the main looper in init so that reconnect attempts are posted back to the main
     * thread after a delay.
     */
    private Handler mainHandler;
    /**
     * Becomes true only when setup finishes with result code 0; until then every public method
     * skips the client and sends its empty failure callback at once.
     */
    private boolean isInitialized = false;
    /**
     * Lazy singleton accessor with no locking, so the first call is expected to come from one
     * thread before any concurrent use.
     */
    public static IAPHelper getInstance() {
        if (instance == null) {
            instance = new IAPHelper();
        }
        return instance;
    }

    /**
     * Starts the one-time product flow for a single product, using the same parameter building as
     * launchBillingFlowSubscriptions except that the offer argument here is a fixed literal.
     */
    private void launchBillingFlow(l_2 productDetails) {

        // Stored before launching because the outcome arrives later in the purchase listener,
        // which needs this product's price and id for the analytics events.
        billingProductDetails = productDetails;

        List<g_2.b_2> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                g_2.b_2.a()
                        .c(productDetails)
                        .b("")
                        .a()
        );

        // Wraps the one-element product list into the flow parameters that billingClient.e
        // receives together with the activity.
        g_2 billingFlowParams = g_2.a().b(productDetailsParamsList).a();

        d_2 billingClient = this.billingClient;

        billingClient.e(activity, billingFlowParams);
    }

    /**
     * Subscription variant of launchBillingFlow; the offerToken comes from the first offer that
     * billingSubs found on the product and is passed to the builder's b method.
     */
    private void launchBillingFlowSubscriptions(l_2 productDetails, String offerToken) {

        billingProductDetails = productDetails;

        List<g_2.b_2> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                g_2.b_2.a()
                        .c(productDetails)
                        .b(offerToken)
                        .a()
        );
        g_2 billingFlowParams = g_2.a().b(productDetailsParamsList).a();
        d_2 billingClient = this.billingClient;
        billingClient.e(activity, billingFlowParams);
    }

    /**
     * Hands billingClient.j an anonymous f listener. Setup success sets isInitialized; a
     * disconnect may schedule another call to this same method through mainHandler.
     */
    private void startConnection() {
        Log.i(TAG, "startConnection");
        billingClient.j(new f() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected");
                // The check runs before the increment, so reconnects are posted while tries is 0,
                // 1, 2 or 3, which gives at most four retries, each 5000 ms after its disconnect;
                // from the fifth disconnect on, no retry is scheduled.
                if(tries <= 3) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnection();
                        }
                    }, 5000);
                }
                // Incremented even when no retry was scheduled.
                tries++;
            }


            @Override
            public void onBillingSetupFinished(h_2 billingResult) {
                // Any code other than 0 leaves isInitialized false and schedules no retry here, so
                // a failed setup leaves every public method on its failure path.
                if (billingResult.b() == 0) {
                    Log.i(TAG, "onBillingSetupFinished: " + billingClient.d());
                    isInitialized = true;
                }
            }
        });
    }

    /**
     * Called by the purchase listener in init only for purchases whose g() is false. It does
     * nothing when billingClient is null or d() is not true, and its callback ignores the result,
     * so callers get no signal of success or failure.
     */
    void acknowledgedPurchase(String purchaseToken) {
        d_2 billingClient = this.billingClient;
        if (billingClient != null && billingClient.d() == true) {
            com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                    com.android.billingclient.api.a_2.b()
                            .b(purchaseToken)
                            .a();
            billingClient.a(acknowledgePurchaseParams, new b_2() {
                @Override
                public void a(h_2 billingResult) {
                }
            });
        }
    }

    /**
     * Looks up one product of type "inapp" by id and, if it is found, starts the flow. A
     * successful purchase is reported later by the listener in init, but lookup failures are
     * reported here by calling onBilling() with no argument.
     */
    public void billing(String productId){
        Log.i(TAG,"billing productId: "+productId);
        // Returns before touching billingClient, which is still null if init has not run, and
        // still sends a callback so the script side is not left waiting.
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                }
            });
            return;
        }

        // The lookup and the flow launch both run on the UI thread because the launch uses the
        // activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<q_2.b_2> productList = new ArrayList<>();
                productList.add(
                        q_2.b_2.a()
                                .b(productId)
                                .c("inapp")
                                .a()
                );

                q_2 queryProductDetailsParams = q_2.a().b(productList).a();
                billingClient.g(queryProductDetailsParams, new m_2() {
                    @Override
                    public void onProductDetailsResponse(h_2 billingResult, List productDetailsList) {
                        Log.i(TAG, "billingResult: "+billingResult);
                        Log.i(TAG, "billing productDetailsList: "+productDetailsList);
                        // Success needs both result code 0 and a non-empty list; only the first
                        // product in the list is used, since exactly one id was requested.
                        if(billingResult.b() == 0 && productDetailsList.size() > 0) {
                            Log.i(TAG, "billing ready: OK");
                            l_2 productDetails = (l_2) productDetailsList.get(0);
                            launchBillingFlow(productDetails);
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as billing but queries type "subs" and launches through the first offer of the returned
     * product, so a product with no offers is treated as a failure.
     */
    public void billingSubs(String productId){
        Log.i(TAG,"billing productId: "+productId);
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<q_2.b_2> productList = new ArrayList<>();
                productList.add(
                        q_2.b_2.a()
                                .b(productId)
                                .c("subs")
                                .a()
                );

                q_2 queryProductDetailsParams = q_2.a().b(productList).a();
                billingClient.g(queryProductDetailsParams, new m_2() {
                    @Override
                    public void onProductDetailsResponse(h_2 billingResult, List productDetailsList) {
                        Log.i(TAG, "billingResult: "+billingResult);
                        Log.i(TAG, "billing productDetailsList: "+productDetailsList);
                        if(billingResult.b() == 0 && productDetailsList.size() > 0) {
                            Log.i(TAG, "billing ready: OK " + productDetailsList);
                            l_2 productDetails = (l_2) productDetailsList.get(0);
                            // The offer list is read from f() on the product; only its first entry
                            // is used, and its b() value becomes the offer token for the launch.
                            List<l_2.d_2> subscriptionOffers = productDetails.f();
                            if (subscriptionOffers.size() > 0) {
                                l_2.d_2 offer = subscriptionOffers.get(0);
                                Log.i(TAG, "billing: ," + offer.b());
                                launchBillingFlowSubscriptions(productDetails, offer.b());
                            } else {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                                    }
                                });
                            }
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the token to billingClient.b and maps the listener's result code to onConsume(true)
     * for code 0 or onConsume() for anything else, so the script can tell the two apart only by
     * whether an argument is present.
     */
    public void consume(String purchaseToken){
        Log.i(TAG,"consume");
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onConsume()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameters carry only the purchase token given by the caller; the outToken
                // passed back to the listener is not used.
                i_2 consumeParams =
                        i_2.b()
                                .b(purchaseToken)
                                .a();
                j_2 listener = new j_2() {
                    @Override
                    public void a(h_2 billingResult, String outToken) {
                        if(billingResult.b() == 0){
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onConsume(true)");
                                }
                            });
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onConsume()");
                                }
                            });
                        }

                    }
                };
                billingClient.b(consumeParams, listener);
            }
        });

    }

    /**
     * Must run once, with the activity, before any public method. It builds billingClient with the
     * purchase listener attached and then starts the connection; isInitialized is set only later,
     * by that connection's setup callback.
     */
    public void init(Activity activity)
    {
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        // The p_2 listener passed to c receives every purchase update for both product types, so
        // all purchase results reach the script through this single place.
        billingClient = d_2.f(activity)
                .c(new p_2() {
                    @Override
                    public void onPurchasesUpdated(
                            h_2 billingResult, List list) {
                        Log.i(TAG,"onPurchasesUpdated billingResult: "+billingResult);
                        Log.i(TAG,"onPurchasesUpdated list: "+list);
                        // Only the first purchase in the list is handled; any others in the same
                        // update are not reported to the script.
                        if(billingResult.b() == 0 && list.size() > 0){
                            Purchase purchase = (Purchase) list.get(0);
                            // Only purchases whose d() equals 1 are acknowledged, reported and
                            // logged to analytics; any other value produces the same empty
                            // onBilling() as a failed result.
                            if (purchase.d() == 1)
                            {
                                String jsonString = purchase.b();
                                Log.i(TAG,"onPurchasesUpdated jsonString: "+jsonString);
                                // Acknowledgement is started before the script is notified, but it
                                // runs on its own and the notification does not wait for it.
                                if (purchase.g() == false)
                                {
                                    acknowledgedPurchase(purchase.e());
                                }

                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // JSONObject.quote wraps the purchase JSON in double
                                        // quotes and escapes it, so the script receives it as one
                                        // string literal instead of as code spliced into the eval
                                        // text.
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling(" + JSONObject.quote(jsonString) + ")");
                                    }
                                });
                                // Null when no flow has been launched in this process, for example
                                // when the update comes for a purchase started elsewhere; in that
                                // case the script is still notified but no analytics events are
                                // sent.
                                if(billingProductDetails != null) {
                                    // Chooses where the price comes from by the product's e()
                                    // value: "inapp" products use c() directly, and all others use
                                    // the first element of c().a() on their first f() entry, the
                                    // same path queryProductDetailsSubs reads prices from.
                                    l_2.b_2 priceInfo = "inapp".equals(billingProductDetails.e()) ? billingProductDetails.c()
                                            : (l_2.b_2) ((l_2.d_2) billingProductDetails.f().get(0)).c().a().get(0);
                                    // The value from b() is turned into a string and parsed as a
                                    // Double, and both analytics events divide it by 1000000; for
                                    // example, 4990000 becomes 4.99.
                                    Double price = Double.parseDouble(priceInfo.b()+"");
                                    Bundle params = new Bundle();
                                    params.putString("transaction_id", purchase.a()); // Mã giao dịch
                                    params.putString("affiliation", "Google Store"); // Đại lý
                                    params.putString("currency", priceInfo.c()); // Mã tiền tệ của giá trị giao dịch
                                    params.putDouble("value", price/1000000); // Tổng giá trị của giao dịch
                                    params.putDouble("tax", 0);
                                    params.putDouble("shipping", 0);
                                    params.putString("coupon", ""); // Phiếu giảm giá
                                    params.putParcelableArray("items", new Parcelable[0]);
                                    Log.i(TAG,"onPurchasesUpdated purchaseParams: "+params);
                                    // The Bundle goes to FirebaseHelper under the event name
                                    // "purchase"; the empty items array and the zero tax and
                                    // shipping are fixed values.
                                    FirebaseHelper.getInstance().logEvent("purchase", params);

                                    Map<String, Object> eventValues = new HashMap<String, Object>();
                                    eventValues.put("af_content_id", billingProductDetails.d());
                                    eventValues.put("af_content_type", billingProductDetails.e());
                                    eventValues.put("af_currency", priceInfo.c());
                                    eventValues.put("af_revenue", price/1000000);
                                    Log.i(TAG,"onPurchasesUpdated eventValues: "+eventValues);
                                    // The same price and currency are sent to AppsFlyer as
                                    // "af_purchase", keyed by the product's d() and e() values,
                                    // with the application instance as context.
                                    AppsFlyerLib.getInstance().logEvent(MyApplication.getInstance(), "af_purchase", eventValues);
                                }

                            } else {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                                    }
                                });
                            }
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onBilling()");
                                }
                            });
                        }

                    }
                })
                .b()
                 .a();
        // Started right after the client is built; until its setup callback succeeds, every public
        // method answers with its failure callback.
        startConnection();
    }

    /**
     * productIds must be JSON array text such as ["a","b"]; every id is queried as type "inapp".
     * On success, onQueryProductDetails receives a quoted JSON object that maps each returned
     * product's d() to c().a().
     */
    public void queryProductDetails(String productIds)
    {
        Log.i(TAG,"queryProductDetails: "+productIds);
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetails()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<q_2.b_2> productList = new ArrayList<>();
                    // Text that is not a valid JSON array throws here, and the outer catch turns
                    // that into an empty onQueryProductDetails() call.
                    JSONArray jsonArray = new JSONArray(productIds);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String productId = jsonArray.getString(i);
                        productList.add(q_2.b_2.a()
                                .b(productId)
                                .c("inapp")
                                .a());
                    }
                    q_2 queryProductDetailsParams = q_2.a().b(productList).a();
                    billingClient.g(queryProductDetailsParams, new m_2() {
                        @Override
                        public void onProductDetailsResponse(h_2 billingResult, List productDetailsList) {
                            Log.i(TAG, "queryProductDetails billingResult: "+billingResult);
                            Log.i(TAG, "queryProductDetails productDetailsList: "+productDetailsList);
                            try {
                                if(billingResult.b() == 0
                                        &&  productDetailsList.size() > 0) {
                                    Log.i(TAG, "queryProductDetailsAsync: OK");
                                    JSONObject jsonObject = new JSONObject();
                                    // Products are keyed by the id reported back in each result,
                                    // not by position in the request, so ids that are missing from
                                    // the result simply do not appear in the object.
                                    for(int i=0;i<productDetailsList.size();i++) {
                                        l_2 productDetails = (l_2) productDetailsList.get(i);
                                        String productId = productDetails.d();
                                        productDetails.a();
                                        productDetails.g();
                                        productDetails.e();
                                        productDetails.b();
                                        jsonObject.put(productId,productDetails.c().a());
                                    }
                                    Log.i(TAG, "queryProductDetails jsonObject: "+jsonObject);
                                    CocosHelper.runOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetails(" + JSONObject.quote(jsonObject.toString()) + ")");
                                        }
                                    });
                                } else {
                                    CocosHelper.runOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetails()");
                                        }
                                    });
                                }
                            }
                            catch (Exception e) {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetails()");
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetails()");
                        }
                    });
                }
            }
        });

    }

    /**
     * Subscription counterpart of queryProductDetails: all ids are queried as type "subs", but the
     * reply is built only from the offers of the first returned product.
     */
    public void queryProductDetailsSubs(String productIds)
    {
        Log.i(TAG,"queryProductDetailsSubscriptions: "+productIds);
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetailsSubs()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<q_2.b_2> productList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(productIds);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String productId = jsonArray.getString(i);
                        productList.add(q_2.b_2.a()
                                .b(productId)
                                .c("subs")
                                .a());
                    }
                    q_2 queryProductDetailsParams = q_2.a().b(productList).a();
                    billingClient.g(queryProductDetailsParams, new m_2() {
                        @Override
                        public void onProductDetailsResponse(h_2 billingResult, List productDetailsList) {
                            Log.i(TAG, "queryProductDetailsSubs billingResult: "+billingResult);
                            Log.i(TAG, "queryProductDetailsSubs productDetailsList: "+productDetailsList);
                            try {
                                if(billingResult.b() == 0
                                        &&  productDetailsList.size() > 0) {
                                    Log.i(TAG, "queryProductDetailsAsync: OK");
                                    JSONObject jsonObject = new JSONObject();
                                    // Only productDetailsList.get(0) is read; any other products
                                    // returned are ignored.
                                    l_2 productDetails = (l_2) productDetailsList.get(0);
                                    List<l_2.d_2> subscriptionOffers = productDetails.f();
                                    // Offers of the first product are keyed by the requested ids in order
                                    for (int k = 0; k < subscriptionOffers.size(); k++) {
                                        l_2.d_2 offer = subscriptionOffers.get(k);
                                        offer.a();
                                        // The value stored for each key is a() of the first entry
                                        // in the offer's c().a() list.
                                        String formattedPrice = ((l_2.b_2) offer.c().a().get(0)).a();
                                        jsonObject.put(jsonArray.getString(k),formattedPrice);
                                    }
                                    Log.i(TAG, "queryProductDetails jsonObject: "+jsonObject);
                                    CocosHelper.runOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetailsSubs(" + JSONObject.quote(jsonObject.toString()) + ")");
                                        }
                                    });

                                } else {
                                    CocosHelper.runOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetailsSubs()");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Unlike the other methods, this catch also prints the stack trace
                                // before sending the empty callback.
                                e.printStackTrace();
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetailsSubs()");
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryProductDetailsSubs()");
                        }
                    });
                }
            }
        });

    }

    /**
     * Asks billingClient.i for purchases of type "inapp" and sends onQueryPurchases a quoted JSON
     * array of the b() text of every purchase whose d() equals 1.
     */
    public void queryPurchases()
    {
        Log.i(TAG,"queryPurchases");
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchases()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient.i(s_2.a().b("inapp").a(), new o_2() {
                    @Override
                    public void onQueryPurchasesResponse(h_2 billingResult, List list) {
                        Log.i(TAG, "queryPurchasesAsync billingResult: "+billingResult);
                        Log.i(TAG, "queryPurchasesAsync purchases: "+list);
                        // With code 0 and no matching purchases, the script still receives "[]" as
                        // a string, which it can tell apart from the no-argument failure call.
                        if(billingResult.b() == 0){
                            try {
                                JSONArray jsonArray = new JSONArray();
                                for(int i=0; i<list.size(); i++){
                                    Purchase purchase = (Purchase) list.get(i);
                                    if(purchase.d() == 1) {
                                        String jsonString = purchase.b();
                                        // Each purchase's b() text is parsed into an object rather
                                        // than added as a string, so the array holds nested
                                        // objects; if any entry fails to parse, the whole reply
                                        // becomes the empty failure call.
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        jsonArray.put(jsonObject);
                                    }
                                }
                                Log.i(TAG, "queryPurchasesAsync jsonString: "+jsonArray);
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchases(" + JSONObject.quote(jsonArray.toString()) + ")");
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchases()");
                                    }
                                });
                            }
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchases()");
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * Same as queryPurchases but for type "subs", answering through onQueryPurchasesSubs; it
     * applies the same d() equals 1 filter and the same empty-array and failure rules.
     */
    public void queryPurchasesSubs()
    {
        Log.i(TAG,"queryPurchasesSubscriptions");
        if(!isInitialized) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchasesSubs()");
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient.i(s_2.a().b("subs").a(), new o_2() {
                    @Override
                    public void onQueryPurchasesResponse(h_2 billingResult, List list) {
                        Log.i(TAG, "queryPurchasesSubscriptions billingResult: "+billingResult);
                        Log.i(TAG, "queryPurchasesSubscriptions purchases: "+list);
                        if(billingResult.b() == 0){
                            try {
                                JSONArray jsonArray = new JSONArray();
                                for(int i=0; i<list.size(); i++){
                                    Purchase purchase = (Purchase) list.get(i);
                                    // Entries whose d() is not 1 are left out here, just as in
                                    // queryPurchases.
                                    if(purchase.d() == 1) {
                                        String jsonString = purchase.b();
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        jsonArray.put(jsonObject);
                                    }
                                }
                                Log.i(TAG, "queryPurchasesAsync jsonString: "+jsonArray);
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchasesSubs(" + JSONObject.quote(jsonArray.toString()) + ")");
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchasesSubs()");
                                    }
                                });
                            }
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onQueryPurchasesSubs()");
                                }
                            });
                        }
                    }
                });
            }
        });
    }


}
