/*
 * Bridges a Cocos game to the Google Mobile Ads SDK, managing one banner, one interstitial and one
 * rewarded ad for a single activity. init must run first: two seconds later it initializes the
 * SDK, starts all loads and only then marks the helper initialized. Full-screen ads sit in fields
 * until shown, then are dropped and reloaded; failed loads retry on the main handler with a
 * growing delay that onPause cancels and onResume restarts. Every paid event goes through
 * logTaichi for revenue logging, and rewarded outcomes return to the game's JavaScript as a
 * numeric code.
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

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

public class AdmobHelper {
    private static final String TAG = "ADMOB_HELPER_TAG";
    /**
     * Used both as the shared preferences file name and as the key of the float total stored in
     * it.
     */
    private static final String TAICHI_TROAS_CACHE_NAME = "TaichiTroasCache";
    /**
     * Created lazily by getInstance; every caller of getInstance shares this one object.
     */
    private static AdmobHelper instance;
    /**
     * Ad unit IDs passed to the banner, interstitial and rewarded load calls respectively.
     */
    private String bannerAdId = "ca-app-pub-3940256099942544/6300978111";
    private String interstitialAdId = "ca-app-pub-3940256099942544/1033173712";
    private String rewardedAdId = "ca-app-pub-3940256099942544/5224354917";

    private Activity activity;
    private AdView mBannerAd;
    private LinearLayout bannerLayout;
    /**
     * Banner visibility the game last asked for; it is stored even before init, so the layout
     * built later in loadBannerAd starts in the requested state.
     */
    private int visibility = View.INVISIBLE;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    /**
     * Created in init; onResume and onPause check isInitialized, which is set only after this
     * exists, so they never touch it early.
     */
    private Handler mainHandler;
    /**
     * Pending retry tasks for failed loads; each task clears its own field when it runs, so a
     * non-null value means a retry has not happened yet, either still queued or removed by
     * onPause.
     */
    private Runnable interstitialAdRunnable;
    private Runnable rewardedAdRunnable;
    /**
     * Current retry delays in milliseconds; each failed load adds 10000 up to 90000, and each
     * successful load resets them to 30000.
     */
    private int interstitialAdInterval = 30000;
    private int rewardedAdInterval = 30000;

    /**
     * Set once SDK initialization has completed and loading has started; until then banner show
     * and hide only record the wanted state and hasInterstitialAd reports false.
     */
    private boolean isInitialized = false;

    public static AdmobHelper getInstance() {
        if (instance == null) {
            instance = new AdmobHelper();
        }
        return instance;
    }

    /**
     * Stores the activity and creates the main-thread handler, then defers SDK initialization by
     * 2000 ms; the activity is later used for UI-thread posting, loading, showing and preferences,
     * so it must be the one hosting the game view.
     */
    public void init(Activity activity) {
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Initialize the Google Mobile Ads SDK.
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        //Sự kiện được gọi sau khi hoàn tất việc khởi tạo SDK.
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        // Logs each adapter's description and latency for diagnostics; nothing
                        // else depends on this loop.
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            Log.d(TAG, String.format("Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency()));
                        }
                        // Mutes app audio for ads before the first load is started.
                        MobileAds.setAppMuted(true);
                        loadAllAd();
                        // The loads only post work to the UI thread, so the flag is set before any
                        // ad has arrived; the ad fields stay null until the load callbacks fill
                        // them.
                        isInitialized = true;
                    }
                });
            }
        }, 2000);
    }

    /**
     * Starts all three loads; each method posts its work to the UI thread and returns at once.
     */
    private void loadAllAd() {
        loadBannerAd();
        loadInterstitialAd();
        loadRewardedAd();
    }

    /**
     * True only after initialization and while a loaded interstitial is waiting; the field is
     * cleared on dismissal, failed show or failed load.
     */
    public boolean hasInterstitialAd() {
        if (!isInitialized) return false;

        return mInterstitialAd != null;
    }

    /**
     * Restarts retries that onPause cancelled: a non-null runnable means the retry never ran, so
     * the field is dropped and the load is issued right away instead of waiting out the delay.
     */
    public void onResume() {
        Log.i(TAG, "onResume");
        if (!isInitialized) return;

        if (this.interstitialAdRunnable != null) {
            this.interstitialAdRunnable = null;
            this.loadInterstitialAd();
        }
        if (this.rewardedAdRunnable != null) {
            this.rewardedAdRunnable = null;
            this.loadRewardedAd();
        }
    }

    public void onPause() {
        Log.i(TAG, "onPause");
        if (!isInitialized) return;

        // Removes the queued retry from the handler but leaves the field set, which is how
        // onResume knows to reload.
        if (this.interstitialAdRunnable != null) {
            this.mainHandler.removeCallbacks(interstitialAdRunnable);
        }
        if (this.rewardedAdRunnable != null) {
            this.mainHandler.removeCallbacks(rewardedAdRunnable);
        }
    }

    public void showBannerAd() {
        // Recorded before the init check so a call made before init still takes effect when the
        // banner is built.
        this.visibility = View.VISIBLE;
        if (!isInitialized) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is null until the UI-thread task in loadBannerAd has run.
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideBannerAd() {
        this.visibility = View.INVISIBLE;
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
     * Does nothing when no interstitial is loaded; the game can check hasInterstitialAd first.
     */
    public void showInterstitialAd() {
        Log.i(TAG, "showInterstitialAd");
        if (mInterstitialAd == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is attached right before show so it belongs to this ad instance;
                // both the dismissed and failed-to-show paths clear the field and start a new
                // load, so each loaded ad is shown at most once.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.i(TAG, "admob_int_onAdClicked");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdClicked");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.i(TAG, "admob_int_onAdDismissedFullScreenContent");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdDismissedFullScreenContent");
                        // Clearing before the reload makes hasInterstitialAd report false while
                        // the replacement loads.
                        mInterstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.i(TAG, "admob_int_onAdFailedToShowFullScreenContent");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdFailedToShowFullScreenContent");
                        mInterstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.i(TAG, "admob_int_onAdImpression");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.i(TAG, "admob_int_onAdShowedFullScreenContent");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdShowedFullScreenContent");
                    }
                });

                mInterstitialAd.show(activity);
            }
        });
    }

    /**
     * Reports the outcome to the game's onDismissedRewardedAd as a code: -1 when no ad was loaded,
     * -2 when an ad was shown or failed to show without a reward, and 0 once the reward was
     * earned.
     */
    public void showRewardedAd() {
        Log.i(TAG, "showRewardedAd");
        if (mRewardedAd == null) {
            this.rewardedAdCompleted = -1;
            // The bridge call is made on the game thread; with nothing to show it is queued at
            // once with -1.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")");
                }
            });
            return;
        }

        // Starts as no reward; onUserEarnedReward switches it to 0 before dismissal, and the
        // dismissed callback sends whatever value is current then.
        this.rewardedAdCompleted = -2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.i(TAG, "admob_rv_onAdClicked");
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdClicked");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdDismissedFullScreenContent");
                        // Cleared first so a showRewardedAd call during the reload answers -1 at
                        // once instead of reusing this ad.
                        mRewardedAd = null;
                        loadRewardedAd();
                        // The game hears about the result only after dismissal, so a reward earned
                        // during playback is already in the code sent here.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdFailedToShowFullScreenContent");
                        // No dismissal follows a failed show, so the game is told here (-2, no
                        // reward) and the unusable ad is replaced.
                        mRewardedAd = null;
                        loadRewardedAd();
                        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("AndroidHelper.getInstance().onDismissedRewardedAd(" + rewardedAdCompleted + ")"));
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.i(TAG, "admob_rv_onAdImpression");
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdShowedFullScreenContent");
                    }
                });

                // The reward listener only changes the code; the game is told later, in the
                // dismissal callback.
                mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        //Thưởng cho người dùng.
                        rewardedAdCompleted = 0;
                        FirebaseHelper.getInstance().logEvent("admob_rv_onUserEarnedReward");
                    }
                });
            }
        });
    }

    /**
     * Converts micros to currency units and logs them with currency and precision as
     * Ad_Impression_Revenue, then adds them to the running total in shared preferences. Once the
     * total reaches 0.01 it is logged as Total_Ads_Revenue_001 and reset to zero; otherwise the
     * new total is saved. Example: 4500 micros is 0.0045; a stored 0.007 plus that gives 0.0115,
     * which is logged and cleared, while a stored 0.003 gives 0.0075, which is saved.
     */
    private void logTaichi(AdValue adValue) {
        //logger taichi
        Bundle params = new Bundle();
        // Dividing as double keeps the fraction; the total is kept as a float later, so small
        // amounts can round slightly.
        double valueDou = (double) adValue.getValueMicros() / 1000000;
        params.putDouble("value", valueDou);
        String currencyCode = adValue.getCurrencyCode();
        params.putString("currency", currencyCode);
        // Ad Revenue Precision Type
        String precisionType;
        // Maps the SDK's precision constant to a readable label; any value not listed is logged as
        // "Invalid".
        switch (adValue.getPrecisionType()) {
            case AdValue.PrecisionType.ESTIMATED:
                precisionType = "ESTIMATED";
                break;
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                precisionType = "PUBLISHER_PROVIDED";
                break;
            case AdValue.PrecisionType.PRECISE:
                precisionType = "PRECISE";
                break;
            case AdValue.PrecisionType.UNKNOWN:
                precisionType = "UNKNOWN";
                break;
            default:
                precisionType = "Invalid";
        }
        params.putString("precisionType", precisionType);
        FirebaseHelper.getInstance().logEvent("Ad_Impression_Revenue", params);

        //logger taichi troas only if >= 0.01$
        Context context = activity.getApplicationContext();
        // Mode 0 is the private mode; the same file and key hold the running total across app
        // sessions.
        SharedPreferences prefs = context.getSharedPreferences(TAICHI_TROAS_CACHE_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        //Amount on shared_preferences
        float sharedValue = prefs.getFloat(TAICHI_TROAS_CACHE_NAME, 0f);
        //Sum of all impressions
        float totalValue = (float) (sharedValue + valueDou);
        // The float sum is widened back to double for the comparison with 0.01.
        if ((double) totalValue >= 0.01) {
            //Logger total revenue
            Bundle paramsTotal = new Bundle();
            paramsTotal.putDouble("value", totalValue);
            paramsTotal.putString("currency", currencyCode);
            FirebaseHelper.getInstance().logEvent("Total_Ads_Revenue_001", paramsTotal);

            //Push to shared_preferences 0.0
            prefsEditor.putFloat(TAICHI_TROAS_CACHE_NAME, 0.0f);
        } else {
            //Push to shared_preferences
            prefsEditor.putFloat(TAICHI_TROAS_CACHE_NAME, totalValue);
        }
        // commit writes synchronously and returns only once the new total is stored.
        prefsEditor.commit();
    }

    /**
     * Result code for the current rewarded show; written on the UI thread and read inside
     * game-thread tasks.
     */
    int rewardedAdCompleted;

    /**
     * Builds a new banner view and adds it to the activity's content on top of the game view; a
     * failed banner load is only logged.
     */
    private void loadBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerAd = new AdView(activity);
                // Full width with a height of 50 dp.
                mBannerAd.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
                mBannerAd.setAdUnitId(bannerAdId);
                mBannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.i(TAG, "admob_banner_onAdFailedToLoad: " + adError);
                        FirebaseHelper.getInstance().logEvent("admob_banner_onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i(TAG, "admob_banner_onAdLoaded");
                        FirebaseHelper.getInstance().logEvent("admob_banner_onAdLoaded");
                    }
                });
                bannerLayout = new LinearLayout(activity);
                bannerLayout.setOrientation(LinearLayout.VERTICAL);
                // Applies the visibility recorded by showBannerAd or hideBannerAd, including calls
                // made before init.
                bannerLayout.setVisibility(visibility);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pins the banner to the bottom center of the content area.
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                float density = activity.getResources().getDisplayMetrics().density;
                // Converts 50 dp to pixels with rounding; at density 2.75 this is 50 × 2.75 + 0.5
                // = 138.0, so 138 px.
                lp.height = (int) (50 * density + 0.5f);

                bannerLayout.addView(mBannerAd);
                activity.addContentView(bannerLayout, lp);

                AdRequest adRequest = new AdRequest.Builder().build();
                mBannerAd.loadAd(adRequest);

                // Every paid banner event is routed to logTaichi.
                mBannerAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        //Taichi
                        logTaichi(adValue);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread; the result arrives in the callback, which either stores the ad or
     * schedules a retry.
     */
    private void loadInterstitialAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // With no ad stored, hasInterstitialAd reports false until a retry
                        // succeeds.
                        mInterstitialAd = null;
                        Log.i(TAG, "admob_int_onAdFailedToLoad: " + loadAdError);
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdFailedToLoad");
                        //Retry later, with a delay growing up to 90s
                        interstitialAdRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the field marks that the retry has run, so onResume
                                // will not issue another load for it.
                                interstitialAdRunnable = null;
                                loadInterstitialAd();
                            }
                        };
                        // Posts with the current delay, then grows it: successive failures wait
                        // 30, 40, 50, 60, 70 and 80 seconds, then 90 seconds for every further
                        // retry, since growth stops once the value reaches 90000.
                        mainHandler.postDelayed(interstitialAdRunnable, interstitialAdInterval);
                        if (interstitialAdInterval < 90000) {
                            interstitialAdInterval += 10000;
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "admob_int_onAdLoaded");
                        FirebaseHelper.getInstance().logEvent("admob_int_onAdLoaded");
                        // A success resets the backoff so the next failure waits 30 s again.
                        interstitialAdInterval = 30000;

                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                //Taichi
                                logTaichi(adValue);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same load and retry scheme as the interstitial, with its own runnable and delay field.
     */
    private void loadRewardedAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(activity, rewardedAdId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i(TAG, "admob_rv_onAdFailedToLoad: " + loadAdError);
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdFailedToLoad");

                        mRewardedAd = null;
                        //Retry later, with a delay growing up to 90s
                        rewardedAdRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the field marks that the retry has run, so onResume
                                // will not issue another load for it.
                                rewardedAdRunnable = null;
                                loadRewardedAd();
                            }
                        };
                        // Same backoff as the interstitial: 30 s growing by 10 s per failure up to
                        // 90 s.
                        mainHandler.postDelayed(rewardedAdRunnable, rewardedAdInterval);
                        if (rewardedAdInterval < 90000) {
                            rewardedAdInterval += 10000;
                        }
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        Log.i(TAG, "admob_rv_onAdLoaded");
                        FirebaseHelper.getInstance().logEvent("admob_rv_onAdLoaded");
                        // The ad becomes available to showRewardedAd only here; the backoff is
                        // reset on the next line.
                        mRewardedAd = rewardedAd;
                        rewardedAdInterval = 30000;
                        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                //Taichi
                                logTaichi(adValue);
                            }
                        });
                    }
                });
            }
        });
    }
}
