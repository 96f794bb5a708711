/*
 * Connects a Cocos game to ironSource mediation for banner, interstitial and rewarded video ads,
 * and reports ad revenue. The game gets the shared instance and calls init once with its activity.
 * After a fixed delay the helper registers the impression, rewarded and interstitial listeners,
 * starts the SDK, requests a banner and an interstitial, and only then marks itself initialized.
 * Banner show and hide calls made before that point only record the wanted visibility, which
 * loadBannerAd applies when it builds the layout. Rewarded results go back to the game through
 * rewardedAdCompleted, as a script call run on the game thread, while SDK and view work is posted
 * to the activity's UI thread.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A lazily created singleton whose state lives in instance fields, so callers share it only by
 * going through getInstance.
 */
public class IronSourceHelper {

    private static final String TAG = "IRONSOURCE_HELPER_TAG";
    private final String bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
    private final String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final String rewardedAdId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Set at the very end of the delayed start, after IronSource.init and the first loads were
     * requested. hasInterstitialAd, showBannerAd and hideBannerAd check it before touching the SDK
     * or the activity.
     */
    private boolean isInitialized = false;
    private Activity activity;
    /**
     * Non-null from the moment init runs, which lets init reject repeat calls during the delay
     * before isInitialized turns true.
     */
    private Handler mainHandler;
    /**
     * Created on the UI thread in loadBannerAd and null until then, so the show and hide runnables
     * null-check it.
     */
    private LinearLayout bannerLayout;
    /**
     * Last requested banner visibility, kept even before the banner exists. For example, a
     * showBannerAd call during the start delay makes the banner appear visible as soon as it is
     * built.
     */
    private int visibility = View.INVISIBLE;
    private static IronSourceHelper instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IronSourceHelper getInstance() {
        if (instance == null) {
            instance = new IronSourceHelper();
        }
        return instance;
    }

    /**
     * Called once from the delayed start. The banner and an interstitial are requested here;
     * rewarded video is not loaded in this step.
     */
    private void loadAllAd() {
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Requests an interstitial on the UI thread. The result later shows up in onAdReady or
     * onAdLoadFailed and in IronSource.isInterstitialReady.
     */
    private void loadInterstitialAd() {
        Log.i(TAG, "loadInterstitialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.loadInterstitial();
            }
        });
    }

    private void loadRewardedAd(){
        Log.i(TAG, "loadRewardedAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean hasInterstitialAd() {
        Log.i(TAG,"has Int " + isInitialized + IronSource.isInterstitialReady());
        // Answers false during the start delay, so the game sees no interstitial until the delayed
        // start has finished.
        if(!isInitialized) {
            return false;
        }

        return IronSource.isInterstitialReady();
    }

    public void hideBannerAd() {
        // The request is recorded before the early return, so a banner built later still starts
        // hidden.
        visibility = View.INVISIBLE;
        if(!isInitialized) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerLayout != null) {
                    bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Must be called with a live activity. Every later call is ignored, also while the delayed
     * start is pending, so the first activity stays in use and the SDK starts once.
     */
    public void init(final Activity activity) {
        if(isInitialized || mainHandler != null) {
            return;
        }

        this.activity = activity;
        IntegrationHelper.validateIntegration(activity);
        // A main-looper handler makes the delayed start run on the UI thread whatever thread
        // called init.
        mainHandler = new Handler(Looper.getMainLooper());
        // Everything in this runnable runs 3000 ms after init. Listeners are set before
        // IronSource.init so that callbacks are in place when the first loads begin.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IronSource.addImpressionDataListener(new ImpressionDataListener() {
                    @Override
                    public void onImpressionSuccess(ImpressionData impressionData) {
                        Double revenue = impressionData.getRevenue();
                        String adNetwork = impressionData.getAdNetwork();
                        impressionData.getAllData();

                        Log.i(TAG, "ad revenue:" + revenue.toString());

                        // Logs the impression through FirebaseHelper as an ad_impression event,
                        // with the impression revenue as the value in USD.
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "ironSource");
                        params.putString("ad_source", impressionData.getAdNetwork());
                        params.putString("ad_format", impressionData.getAdUnit());
                        params.putString("ad_unit_name", impressionData.getInstanceName());
                        params.putString("currency", "USD");
                        params.putDouble("value", impressionData.getRevenue());
                        FirebaseHelper.getInstance().logEvent("ad_impression", params);

                        // The country code comes from the AppLovin SDK configuration for this
                        // activity and goes into the AppsFlyer extra parameters.
                        String country1 = AppLovinSdk.getInstance( activity ).getConfiguration().getCountryCode();
                        Map<String, String> payload = new HashMap<>();
                        payload.put("country", country1);
                        payload.put("ad_unit", impressionData.getAdUnit());
                        payload.put("ad_type", impressionData.getAdFormat());
                        payload.put("placement", "place");
                        payload.put("ecpm_payload", "encrypt");
                        // Reports the revenue to AppsFlyer, with the impression's network as the
                        // monetization network, ironSource as the mediation network and US dollars
                        // as the currency.
                        AppsFlyerAdRevenue.logAdRevenue(
                                adNetwork,                                        //monetizationNetwork,
                                MediationNetwork.ironsource,                      //mediationNetwork,
                                Currency.getInstance(Locale.US),                  //currencyCode,
                                revenue,                                          //eventRevenue,
                                payload);                                         //additionalParameters
                        Log.i(TAG, "AFRevenue:" + impressionData.getAdFormat() + "  country:" + country1 + " revenue:" + revenue);
                    }
                });

                IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        Log.i(TAG,"IS_rv_onAdDisplayed");
                        AppHelper.logEvent("AdRewardVideoShow");
                    }
                    @Override
                    public void onAdRewarded(Placement placement, AdInfo adInfo) {
                        Log.i(TAG,"IS_rv_onUserRewarded");
                        // This is the only callback that grants the reward. It sets the result to
                        // 0, which onAdClosed then passes to the game, while a video closed
                        // without it reports the -2 set in showRewardedAd.
                        rewardedAdCompleted = 0;
                    }
                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        Log.i(TAG,"IS_rv_onAdDisplayFailed: "+error);
                        // A failed show reports the current value, normally the -2 set in
                        // showRewardedAd, so the game is not left waiting for a result.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + IronSourceHelper.this.rewardedAdCompleted + ")");
                            }
                        });

                    }
                    @Override
                    public void onAdClicked(Placement placement, AdInfo adInfo) {
                    }
                    @Override
                    public void onAdAvailable(AdInfo adInfo) {
                        Log.i(TAG,"rewarded onAdAvailable" + adInfo.toString());
                    }
                    @Override
                    public void onAdUnavailable() {
                        Log.i(TAG,"rewarded onAdUnavailable" );
                    }
                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        // Each close reports the stored result, and the script call runs on the
                        // game thread through CocosHelper.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + IronSourceHelper.this.rewardedAdCompleted + ")");
                            }
                        });
                    }
                });

                IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {

                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        Log.i(TAG,"int onAdReady" + adInfo);
                    }
                    @Override
                    public void onAdLoadFailed(IronSourceError error) {
                        Log.i(TAG,"IS_int_onAdLoadFailed: "+error);
                        // The error text is appended to the event name, and a new load is
                        // requested right away.
                        AppHelper.logEvent("AdIntFail" + error);
                        IronSource.loadInterstitial();
                    }
                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                    }
                    @Override
                    public void onAdShowSucceeded(AdInfo adInfo) {
                        Log.i(TAG,"IS_int_onAdDisplayed");
                        AppHelper.logEvent("AdIntShow");
                    }
                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        // After a failed show, a new interstitial is requested so that one can be
                        // ready for the next showInterstitialAd.
                        IronSource.loadInterstitial();
                    }
                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                    }
                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        // After each close, the next interstitial is requested at once.
                        IronSource.loadInterstitial();
                    }
                });

                // Starts the SDK with the activity captured when init was called.
                IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY");
                loadAllAd();
                // Set last, so the checks elsewhere only pass once the listeners, the SDK start
                // and the first load requests have all been issued.
                isInitialized = true;
            }
        }, 3000);
    }

    public void showBannerAd() {
        // Records the request first, so a banner built after the delay starts visible even if this
        // call came too early to reach the view.
        visibility = View.VISIBLE;
        if(!isInitialized) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(bannerLayout != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showInterstitialAd() {
        Log.i(TAG,"showInterstitialAd");
        // Does nothing when no interstitial is ready, and no event goes back to the game in that
        // case.
        if(!IronSource.isInterstitialReady()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showInterstitial();
            }
        });
    }

    // Result passed to the game: -1 no ad available, -2 shown without reward, 0 rewarded
    int rewardedAdCompleted;
    public void showRewardedAd() {
        Log.i(TAG,"showRewardedAd");
        // With no video available, the game is told -1 on its own thread at once and nothing is
        // shown.
        if(!IronSource.isRewardedVideoAvailable()) {
            rewardedAdCompleted = -1;

            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + IronSourceHelper.this.rewardedAdCompleted + ")");
                }
            });
            return;
        }

        // -2 is the result if the video closes without onAdRewarded, which replaces it with 0.
        rewardedAdCompleted = -2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
    }

    /**
     * The banner view returned by the SDK, assigned on the UI thread in loadBannerAd.
     */
    IronSourceBannerLayout banner = null;

    /**
     * Builds the banner on the UI thread, wraps it in a vertical LinearLayout and lays that over
     * the activity's content at bottom center. It runs once, from loadAllAd.
     */
    private void loadBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(activity, 50), Gravity.CENTER);
                banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
                banner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                    @Override
                    public void onAdLoaded(AdInfo adInfo) {
                        Log.i(TAG,"onAdLoaded banner" + adInfo.toString());
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        Log.i(TAG,"onAdLoadedFailed banner" + ironSourceError);
                    }

                    @Override
                    public void onAdScreenPresented(AdInfo adInfo) {
                        Log.i(TAG, "onAdDisplayed");
                        AppHelper.logEvent("AdBannerShow");
                    }

                    @Override
                    public void onAdScreenDismissed(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdLeftApplication(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                    }
                });

                bannerLayout = new LinearLayout(activity);
                bannerLayout.setOrientation(LinearLayout.VERTICAL);
                // Applies the visibility the game last requested, so show or hide calls made
                // before this point take effect here.
                bannerLayout.setVisibility(visibility);
                bannerLayout.addView(banner);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The banner size is in dp, and multiplying by the display density gives pixels.
                // For example, 320 by 50 at density 2.0 becomes 640 by 100, and the int cast drops
                // any fraction.
                float localDensity = activity.getResources().getDisplayMetrics().density;
                layoutParams.width = (int)(banner.getSize().getWidth() * localDensity);
                layoutParams.height = (int)(banner.getSize().getHeight() * localDensity);

                // Adds the layout on top of the existing content view instead of replacing it, so
                // the game view stays underneath.
                activity.addContentView(bannerLayout, layoutParams);
                // Loading starts only after the listener is set and the banner is attached, so
                // load results reach the listener above.
                IronSource.loadBanner(banner);
            }
        });
    }
}
