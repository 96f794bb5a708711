// Stand-in for AppLovin MAX's interstitial ad: it loads and shows with no network, answering on
// the main looper as the SDK answers later, and logs under the tag "AppLovinSdk".
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private static boolean loadsFail;
    private static double revenue;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** For tests: whether loads fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** For tests: what each shown ad pays, in USD. */
    public static void setRevenue(double paid) {
        revenue = paid;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Log.i("AppLovinSdk", "loadAd: " + adUnitId);
        post(() -> {
            if (loadsFail) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            } else {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, format, 0));
            }
        });
    }

    /** A ready ad is displayed, pays, rewards where it is rewarded, and is hidden. */
    public void showAd() {
        MaxAd ad = new MaxAd(adUnitId, format, revenue);
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(ad, new MaxError(-23, "ad not ready")));
            return;
        }
        ready = false;
        Log.i("AppLovinSdk", "showAd: " + adUnitId);
        // The whole show runs in one posted task with no user action, while the SDK hides the ad
        // only once the user closes it.
        post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            reward(ad);
            listener.onAdHidden(ad);
        });
    }

    void reward(MaxAd ad) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
