/*
 * Connects a Cocos game to the AppLovin MAX mediation SDK, with an Amazon bid request before each
 * ad's first load and revenue reporting to Firebase and AppsFlyer. init must run first. After a
 * 3000 ms delay it configures the Amazon and AppLovin SDKs. When AppLovin reports it is
 * initialized, it queues banner, interstitial and rewarded loads and sets isInitialized, which
 * hasInterstitialAd, the banner show/hide methods and the lifecycle methods check. Ads are created
 * and shown inside runOnUiThread tasks, failed loads are retried through a main-looper Handler
 * with a growing delay, rewarded results go back to JavaScript on the game thread, and paid
 * impressions pass through firebaseAdRevenueMax and appsFlyerAdRevenueMax.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds all ad state for the app; get it through getInstance, because the revenue listeners call
 * back through getInstance() and rely on the activity stored there by init.
 */
public class MaxHelper {

    private static final String TAG = "MAX_HELPER_TAG";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static MaxHelper instance;
    /**
     * Main-looper handler created in init; it runs the delayed SDK setup and the load retries, and
     * onPause removes pending retries from it.
     */
    private Handler mainHandler;
    private Activity activity;
    /**
     * Container holding the banner view; it stays null until the UI-thread task in loadBannerAd
     * runs, which is why the show and hide tasks check it.
     */
    private LinearLayout bannerLayout;
    private MaxAdView mBannerAd;
    private MaxInterstitialAd mInterstitialAd;
    private MaxRewardedAd mRewardedAd;

    private String bannerAdId = "YOUR_MAX_BANNER_AD_UNIT_ID";
    private String interstitialAdId = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdId = "YOUR_MAX_REWARDED_AD_UNIT_ID";

    /**
     * Set only in onSdkInitialized, right after loadAllAd has queued the loads; until then
     * hasInterstitialAd returns false and the banner and lifecycle methods return early.
     */
    private boolean isInitialized = false;
    /**
     * Requested banner visibility, stored even before initialization so the layout built later in
     * loadBannerAd starts in the last requested state.
     */
    private int visibility = View.INVISIBLE;
    /**
     * Code passed to JavaScript onDismissedRewardedAd: -2 while a rewarded ad is being shown, 0
     * once the user is rewarded, and -1 when no ad was ready to show.
     */
    int  rewardedAdCompleted;
    /**
     * Pending interstitial retry. It is non-null while a retry is scheduled, and also after
     * onPause has cancelled one, which is how onResume knows a load is still owed.
     */
    private Runnable interstitialAdRunnable;
    /**
     * Delay in ms before the next interstitial retry; each failure schedules at the current value
     * and then adds 10000, capped at 90000, so consecutive failures wait 60000, 70000, 80000,
     * 90000, 90000. A successful load resets it to 60000.
     */
    private int interstitialAdInterval = 60000;
    private Runnable rewardedAdRunnable;
    /**
     * Rewarded retry delay with the same rule, starting lower: consecutive failures wait 30000,
     * 40000 and so on up to 90000, and a successful load resets it to 30000.
     */
    private int rewardedAdInterval = 30000;

    public static MaxHelper getInstance() {
        if (instance == null) {
            instance = new MaxHelper();
        }
        return instance;
    }

    // MAX代码位收益回传
    private void appsFlyerAdRevenueMax(MaxAd ad,String ad_unit_name){
        // Sends one impression's revenue to AppsFlyer in US dollars (the currency comes from
        // Locale.US), tagged with the mediated network name, the ad unit id and the country code
        // from the AppLovin SDK configuration; ad_unit_name is the caller's label: banner,
        // interstitial or rewarded.
        double revenue = ad.getRevenue();

        // Uses the activity stored by init, so this must not run before init.
        AppLovinSdk sdk =AppLovinSdk.getInstance(activity);
        final AppLovinSdkConfiguration configuration=sdk.getConfiguration();
        String countryCode = configuration.getCountryCode();//国家
        String ad_network_Name=ad.getNetworkName();//广告网络名称
        String ad_mediated_network_unit_id=ad.getAdUnitId();
        Map<String, String> additionalParameters = new HashMap<String, String>();
        additionalParameters.put("country",countryCode);
        additionalParameters.put("ad_unit", ad_mediated_network_unit_id);
        additionalParameters.put("ad_type", ad_unit_name);
        // placement and ecpm_payload are fixed strings, sent the same with every event.
        additionalParameters.put("placement", "place");
        additionalParameters.put("ecpm_payload", "encrypt");

        AppsFlyerAdRevenue.logAdRevenue(ad_network_Name, MediationNetwork.applovinmax, Currency.getInstance(Locale.US), revenue, additionalParameters);
        Log.i(TAG, "AFRevenue:"+ad_unit_name +"  country:"+countryCode+" revenue:"+revenue);
    }

    /**
     * Logs the impression to Firebase twice, under two event names with the same bundle. It then
     * adds the revenue to a running sum in SharedPreferences and logs a total event once that sum
     * reaches 0.01.
     */
    private void firebaseAdRevenueMax(MaxAd ad) {
        Bundle firebaseBundle = new Bundle();
        double revenue=ad.getRevenue();//收益
        firebaseBundle.putString("ad_platform","appLovin");//网络
        firebaseBundle.putString("ad_source",ad.getNetworkName());//广告网络名称
        firebaseBundle.putString("ad_format", ad.getFormat().getDisplayName());
        firebaseBundle.putString("ad_unit_name", ad.getAdUnitId());
        firebaseBundle.putDouble("value", revenue);//收益
        firebaseBundle.putString("currency","USD");//货币
        FirebaseHelper.getInstance().logEvent("ad_impression", firebaseBundle);
        FirebaseHelper.getInstance().logEvent("Ad_Impression_Revenue", firebaseBundle);
        //以下是算广告总收益
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Running sum kept as a float under a key with the same name as the preferences file; it
        // reads 0 when nothing is stored.
        float TaichiTroas = sp.getFloat("TaichiTroasCache",0);
        // The compound assignment narrows the double sum back to float, so the stored sum carries
        // float rounding.
        TaichiTroas +=revenue;
        // Example: a stored 0.004 plus an impression of 0.007 gives 0.011, so
        // Total_Ads_Revenue_001 is logged with 0.011 and the sum resets to 0. A first impression
        // of 0.003 is only stored as 0.003.
        if (TaichiTroas >= 0.01 ) {
            Bundle totalBundle = new Bundle();
            totalBundle.putDouble("value", TaichiTroas);//收益
            totalBundle.putString("currency","USD");//货币
            FirebaseHelper.getInstance().logEvent("Total_Ads_Revenue_001", totalBundle);
            editor.putFloat("TaichiTroasCache", 0);
        }else{
            editor.putFloat("TaichiTroasCache",TaichiTroas);
        }
        // commit writes synchronously, so the new or reset sum is saved before this method
        // returns.
        editor.commit();
        Log.i(TAG, "FirebaseRevenue:"+ad.getFormat().getDisplayName() +" revenue:"+ad.getRevenue());
    }

    /**
     * Called from onSdkInitialized; each load posts its own UI-thread task, so on the UI thread
     * they run in this order.
     */
    private void loadAllAd() {
        loadBannerAd();
        loadInterstitialAd();
        loadRewardedAd();
    }

    /**
     * On the first call it creates the interstitial, attaches its listeners and sends an Amazon
     * video bid request before the first load; later calls just reload the existing ad.
     */
    private void loadInterstitialAd() {
        Log.i(TAG, "loadInterstitialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On this first-time path the MAX loadAd is issued only from the Amazon callback,
                // so the first load waits for Amazon's answer, success or failure.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new MaxInterstitialAd(interstitialAdId, activity);
                    mInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            Log.i(TAG, "max_int_onAdLoaded");
                            interstitialAdInterval = 60000;
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            Log.i(TAG, "max_int_onAdDisplayed");
                            AppHelper.logEvent("AdIntShow");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            Log.i(TAG, "max_int_onAdLoadFailed: " + error);
                            AppHelper.logEvent("AdIntFail"+error);
                            // The retry is kept in the field so onPause can cancel it and onResume
                            // can detect it; it clears the field itself before reloading.
                            interstitialAdRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAdRunnable = null;
                                    mInterstitialAd.loadAd();
                                }
                            };
                            // Posts the retry with the current delay and only then raises it, so a
                            // raise applies to the next failure, not this one.
                            mainHandler.postDelayed(interstitialAdRunnable, interstitialAdInterval);
                            if (interstitialAdInterval < 90000) {
                                interstitialAdInterval += 10000;
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.i(TAG, "max_int_onAdDisplayFailed");
                            // A display failure, like a dismissal below, requests a new ad at once
                            // so one is ready for the next showInterstitialAd.
                            mInterstitialAd.loadAd();
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            Log.i(TAG, "max_int_onAdHidden");
                            mInterstitialAd.loadAd();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {
                            Log.i(TAG, "max_int_onAdClicked");
                        }
                    });
                    mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                        @Override
                        public void onAdRevenuePaid(MaxAd ad) {
                            MaxHelper.getInstance().firebaseAdRevenueMax(ad);
                            MaxHelper.getInstance().appsFlyerAdRevenueMax(ad,"interstitial");
                        }
                    });

                    DTBAdRequest adLoader = new DTBAdRequest();
                    // The Amazon result, either the response or the error, is attached to the MAX
                    // ad as a local extra parameter before loadAd is called.
                    adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_INTERSTITIAL_SLOT_ID"));
                    adLoader.loadAd(new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            Log.i(TAG, "loadInterstitialAd DTBAdCallback onFailure");
                            mInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                            mInterstitialAd.loadAd();
                        }

                        @Override
                        public void onSuccess(DTBAdResponse adResponse) {
                            Log.i(TAG, "loadInterstitialAd DTBAdCallback onSuccess");
                            mInterstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                            mInterstitialAd.loadAd();
                        }
                    });
                } else {
                    // Reload path, with no new Amazon request.
                    mInterstitialAd.loadAd();
                }
            }
        });
    }

    /**
     * Same flow as loadInterstitialAd for the rewarded ad, which comes from
     * MaxRewardedAd.getInstance; in addition, JavaScript is told the outcome each time a shown ad
     * closes or fails to display.
     */
    private void loadRewardedAd() {
        Log.i(TAG, "loadRewardedAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedAd == null) {
                    mRewardedAd = MaxRewardedAd.getInstance(rewardedAdId, activity);
                    mRewardedAd.setListener(new MaxRewardedAdListener() {
                        @Override
                        public void onUserRewarded(MaxAd ad, MaxReward reward) {
                            Log.i(TAG, "max_rv_onUserRewarded");
                            // Marks the current show as rewarded, so onAdHidden reports 0 to
                            // JavaScript instead of the -2 set by showRewardedAd.
                            rewardedAdCompleted =0;
                        }

                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            Log.i(TAG, "max_rv_onAdLoaded");
                            rewardedAdInterval = 30000;
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            Log.i(TAG, "max_rv_onAdDisplayed");
                            AppHelper.logEvent("AdRewardVideoShow");
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            Log.i(TAG, "max_rv_onAdHidden");
                            // The game-thread task reads rewardedAdCompleted when it runs, not
                            // when it is posted; the reload is requested right after posting it.
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")");
                                }
                            });
                            mRewardedAd.loadAd();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {
                            Log.i(TAG, "max_rv_onAdClicked");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            Log.i(TAG, "max_rv_onAdLoadFailed: " + error);
                            // Retry handled as in the interstitial: stored for onPause/onResume
                            // and cleared by itself when it runs.
                            rewardedAdRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    rewardedAdRunnable = null;
                                    mRewardedAd.loadAd();
                                }
                            };
                            mainHandler.postDelayed(rewardedAdRunnable, rewardedAdInterval);
                            if (rewardedAdInterval < 90000) {
                                rewardedAdInterval += 10000;
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.i(TAG, "max_rv_onAdDisplayFailed: " + error);
                            // Reloads and then reports rewardedAdCompleted, which still holds the
                            // -2 from showRewardedAd unless a reward callback set it to 0.
                            mRewardedAd.loadAd();
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")");
                                }
                            });
                        }
                    });
                    mRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                        @Override
                        public void onAdRevenuePaid(MaxAd ad) {

                            MaxHelper.getInstance().firebaseAdRevenueMax(ad);
                            //打点给afAd
                            MaxHelper.getInstance().appsFlyerAdRevenueMax(ad,"rewarded");
                        }
                    });

                    DTBAdRequest adLoader = new DTBAdRequest();
                    // Same Amazon video request as the interstitial, using the rewarded slot; the
                    // MAX load waits for its callback.
                    adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_REWARDED_SLOT_ID"));
                    adLoader.loadAd(new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            Log.i(TAG, "loadRewardedAd DTBAdCallback onFailure");
                            mRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                            mRewardedAd.loadAd();
                        }

                        @Override
                        public void onSuccess(DTBAdResponse adResponse) {
                            Log.i(TAG, "loadRewardedAd DTBAdCallback onSuccess");
                            mRewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                            mRewardedAd.loadAd();
                        }
                    });
                } else {
                    mRewardedAd.loadAd();
                }
            }
        });
    }

    /**
     * Returns false before initialization; afterwards it returns the MAX ready check on the
     * interstitial.
     */
    public boolean hasInterstitialAd() {
        if (!isInitialized) return false;
        return this.mInterstitialAd.isReady();
    }

    public void hideBannerAd() {
        // Stores the request before the initialization check, so a banner created later still
        // starts hidden.
        visibility = View.INVISIBLE;
        if (!isInitialized) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Keeps the activity for every later UI-thread post, preferences access and SDK call, then
     * runs all SDK setup 3000 ms later on the main looper.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRegistration.getInstance("YOUR_AMAZON_APP_KEY", activity);
                // Tells Amazon it is used through MAX, and sets the supported MRAID versions and
                // the custom MRAID policy.
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                String[] MRAIDStrings = {"1.0", "2.0", "3.0"};
                AdRegistration.setMRAIDSupportedVersions(MRAIDStrings);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

                // Settings are applied before initializeSdk: MAX as mediation provider, ads muted,
                // verbose logging on.
                AppLovinSdk.getInstance(activity).setMediationProvider("max");
                AppLovinSdk.getInstance(activity).getSettings().setMuted(true);
                AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        // AppsFlyer ad revenue is set up before loadAllAd, so it is ready before a
                        // revenue callback can call appsFlyerAdRevenueMax.
                        AppsFlyerAdRevenue.Builder appsFlyerAdRevenueBuilder = new AppsFlyerAdRevenue.Builder(activity.getApplication());
                        AppsFlyerAdRevenue adRevenue = appsFlyerAdRevenueBuilder.build();
                        AppsFlyerAdRevenue.initialize(adRevenue);
                        Log.i(TAG, "onSdkInitialized");
                        loadAllAd();
                        // Set after loadAllAd, so the flag turns true only once the loads are
                        // queued.
                        isInitialized = true;
                    }
                });
            }
        }, 3000);
    }

    /**
     * Cancels pending retries but leaves the fields set, as markers for onResume.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        if (!isInitialized) return;
        if (interstitialAdRunnable != null) {
            this.mainHandler.removeCallbacks(interstitialAdRunnable);
        }
        if (rewardedAdRunnable != null) {
            this.mainHandler.removeCallbacks(rewardedAdRunnable);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        if (!isInitialized) return;
        // A non-null field means a retry was pending; the field is cleared and a load is requested
        // at once rather than waiting out the rest of the delay.
        if (interstitialAdRunnable != null) {
            interstitialAdRunnable = null;
            loadInterstitialAd();
        }
        if (rewardedAdRunnable != null) {
            rewardedAdRunnable = null;
            loadRewardedAd();
        }
    }

    /**
     * Same as hideBannerAd: the state is stored first, then applied on the UI thread if the banner
     * exists.
     */
    public void showBannerAd() {
        visibility = View.VISIBLE;
        if (!isInitialized) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing when the ad is missing or not ready, and sends no JavaScript callback;
     * hasInterstitialAd tells callers beforehand.
     */
    public void showInterstitialAd() {
        Log.i(TAG, "showInterstitialAd");
        if (this.mInterstitialAd != null && this.mInterstitialAd.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.showAd();
                }
            });
        }
    }

    /**
     * Every call ends in a JavaScript onDismissedRewardedAd call: from the listener after the ad
     * closes or fails to display, or at once with -1 when no ad is ready.
     */
    public void showRewardedAd() {
        Log.i(TAG, "showRewardedAd");
        if (this.mRewardedAd != null && this.mRewardedAd.isReady()) {
            // Set before showing, so closing the ad without a reward reports -2.
            rewardedAdCompleted = -2;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedAd.showAd();
                }
            });
        } else {
            rewardedAdCompleted = -1;
            // Not-ready path: JavaScript is notified on the game thread at once, without any load
            // being requested.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")");
                }
            });
        }
    }

    /**
     * Builds a new MaxAdView, places it at the bottom centre of the activity sized by screen
     * density, then sends an Amazon banner bid before loading. It is called only from loadAllAd,
     * so one banner is built per initialization.
     */
    private void loadBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerAd = new MaxAdView(bannerAdId, activity);
                mBannerAd.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        Log.i(TAG, "onAdDisplayed");
                        AppHelper.logEvent("AdBannerShow");
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        // Banner load failures are only logged here.
                        Log.i(TAG, "onAdLoadFailed: " + error);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    }
                });
                mBannerAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        MaxHelper.getInstance().firebaseAdRevenueMax(ad);
                        //打点给afAd
                        MaxHelper.getInstance().appsFlyerAdRevenueMax(ad,"banner");
                    }
                });


                MaxAdFormat adFormat = MaxAdFormat.BANNER;

                int heightDp = adFormat.getAdaptiveSize(activity).getHeight();
                AppLovinSdkUtils.dpToPx(activity, heightDp);

                // Adaptive banners are turned off, so the fixed format size below decides the view
                // size.
                mBannerAd.setExtraParameter("adaptive_banner", "false");

                bannerLayout = new LinearLayout(activity);
                bannerLayout.setOrientation(LinearLayout.VERTICAL);
                // Applies the visibility last set by showBannerAd or hideBannerAd, even if they
                // were called before init.
                bannerLayout.setVisibility(visibility);

                FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Bottom-centre placement; the width and height set here are replaced by the pixel
                // size further down.
                parentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                String adaptiveBannerPostId = "YOUR_AMAZON_BANNER_SLOT_ID";
                double density = activity.getResources().getDisplayMetrics().density;
                // Densities up to 1.4 count as 1, so on those screens the format size is used
                // directly as pixels; for example, 1.33 becomes 1.
                if (density <= 1.4) {
                    density = 1;
                }

                // Check if tablet and change accordingly
                if (AppLovinSdkUtils.isTablet(activity)) {
                    // Tablets switch to the LEADER format and the leader Amazon slot; the adaptive
                    // height read earlier was still taken from BANNER.
                    adFormat = MaxAdFormat.LEADER;
                    adaptiveBannerPostId = "YOUR_AMAZON_LEADER_SLOT_ID";
                }

                // Scale the fixed ad size by the screen density
                AppLovinSdkUtils.Size size = adFormat.getSize();
                // Converts the format size to pixels; for a 320 by 50 size at density 2.75 this
                // gives 880 by 137, because the cast drops the .5 from 137.5.
                mBannerAd.setLayoutParams(new FrameLayout.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));

                bannerLayout.addView(mBannerAd);
                // The container gets the same pixel size as the ad view.
                parentParams.width = (int) (size.getWidth() * density);
                parentParams.height = (int) (size.getHeight() * density);
                activity.addContentView(bannerLayout, parentParams);

                int adWidth = size.getWidth();
                int adHeight = size.getHeight();
                // The Amazon request uses the unscaled format size, not the pixel size.
                DTBAdSize amazonSize = new DTBAdSize(adWidth, adHeight, adaptiveBannerPostId);
                DTBAdRequest adLoader = new DTBAdRequest();
                adLoader.setSizes(amazonSize);
                // As with the other formats, the banner's MAX loadAd is issued only from this
                // callback, after the Amazon result is attached.
                adLoader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Log.i(TAG, "loadBannerAd DTBAdCallback onFailure");
                        mBannerAd.setLocalExtraParameter("amazon_ad_error", adError);
                        mBannerAd.loadAd();
                    }

                    @Override
                    public void onSuccess(DTBAdResponse adResponse) {
                        Log.i(TAG, "loadBannerAd DTBAdCallback onSuccess");
                        mBannerAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                        mBannerAd.loadAd();
                    }
                });
            }
        });
    }
}
