/*
 * Decides when to show the Google UMP consent form and when to start the MaxHelper ad stack, using
 * day stamps that AppHelper saves in the files first_open.txt, last_open.txt, first_click.txt and
 * agree_cmp.txt. FirebaseHelper passes remote thresholds to setIsOpen, which compares elapsed days
 * against them and then calls setGameCmpView. setGameCmpView refreshes the consent status and
 * either asks the game's JavaScript to show its own view, retries later through setTimeLoopStatus,
 * starts ads, or calls initCMP. initCMP shows the form when needed, reads the TCF purpose string
 * from default SharedPreferences, updates the files and starts ads with or without consent. init
 * must run before any of these, and both ad-start paths share one once-only flag.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.metadata.MetaData;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class CMPUtils {
    /**
     * Created lazily in getInstance without synchronization; the static entry points and
     * FirebaseHelper reach the same object through it.
     */
    private static CMPUtils instance;
    private static final String TAG = "CMPUTILS_TAG"; // debug Tag

    private Activity activity;

    private ConsentInformation consentInformation;
    private Handler mainHandler;

    /**
     * Pending delayed retry posted by setTimeLoopStatus; it is null when none is pending, clears
     * itself when it runs, and is removed from mainHandler when ads start.
     */
    private Runnable cmpRunnable;

    /**
     * Day thresholds for setIsOpen, which overwrites them on every call: phase 3 is the length in
     * days of the early window after first open, phase 1 the gap in days between prompts inside
     * it, and phase 2 the gap after it.
     */
    private double CMP_phase_1 = 2;
    private double CMP_phase_2 = 7;
    private double CMP_phase_3 = 7;

    /**
     * Delay in milliseconds (30 seconds) before setTimeLoopStatus retries the consent check.
     */
    private int cmpInterval = 30000;

    public static CMPUtils getInstance() {
        if (instance == null) {
            instance = new CMPUtils();
        }

        return instance;
    }

    /**
     * Ensures the ad SDK is initialized only once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public CMPUtils() {
    }

    /**
     * Start path for a user who consented: AppLovin is told consent is true before MaxHelper
     * initializes. getAndSet shares the flag with initMax, so whichever path runs first fixes the
     * consent value, and every later call to either one returns at once.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        Log.i(TAG, "initializeMobileAdsSdk---");
        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        if (cmpRunnable != null) {
            mainHandler.removeCallbacks(cmpRunnable);
        }

        MaxHelper.getInstance().init(activity);
    }

    /**
     * Clears the stored UMP consent and runs the form flow again; needSendLastOpen is false, so
     * the last-open stamp changes only through the refusal branches of initCMP.
     */
    public static void resetCmpView() {
        Log.i(TAG, "resetCmpView----");

        getInstance().initCMP(true, false);
    }

    /**
     * Stamps today as the last prompt day, which restarts the phase counts measured by
     * getLastOpenDay.
     */
    public static void setShowCmpView() {
        Log.i(TAG, "setShowCmpView----");
        getInstance().sendLastOpenDay();
    }

    /**
     * requestConsentInfoUpdate is asynchronous and its callbacks are empty, so the returned status
     * is what ConsentInformation already held when the call was made, not the result of this
     * request.
     */
    public int getConsentStatus() {
        Log.i(TAG, "deviceId---- " + AppHelper.getInstance().getDeviceId());

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {},
                (FormError formError) -> {
                });
        Log.i(TAG, "getConsentStatus----" + consentInformation.getConsentStatus());

        return consentInformation.getConsentStatus();
    }

    /**
     * Whole days since the stamp in last_open.txt; it stays 0 when no stamp is stored, which keeps
     * setIsOpen from deciding that a prompt is due.
     */
    public double getLastOpenDay() {
        String lastOpenTime = AppHelper.getInstance().read("last_open.txt");
        Log.i(TAG, "lastOpenTime: " + lastOpenTime);
        long last_subDay = 0;
        try {
            if (lastOpenTime != null && lastOpenTime != "") {
                last_subDay = getSubDay(lastOpenTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "last_subDay: " + last_subDay);

        return last_subDay;
    }

    /**
     * Whole days since first open. On the first call it saves today's midnight and returns 0.
     * Later calls on the same day also give 0, because the elapsed time is below one day: a
     * midnight stamp read at 23:00 gives 82,800,000 / 86,400,000 = 0.
     */
    public double getSubDay() {
        String firstOpenTime = AppHelper.getInstance().read("first_open.txt");
        Log.i(TAG, "firstOpenTime: " + firstOpenTime);
        long subDay = 0;

        if (firstOpenTime == null || firstOpenTime == "") {
            Date startTime = getStartTime(new Date(System.currentTimeMillis()));
            long startTimer = startTime.getTime();

            AppHelper.getInstance().save(startTimer + "", "first_open.txt");
            return subDay;
        }

        try {
            subDay = getSubDay(firstOpenTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "subDay: " + subDay);

        return subDay;
    }

    /**
     * Sets hour, minute and second to zero in the default time zone; milliseconds are left as they
     * are, so 14:35:12.345 becomes 00:00:00.345.
     */
    public static Date getStartTime(Date dt) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(dt);
        currentDate.set(Calendar.HOUR_OF_DAY,0);
        currentDate.set(Calendar.MINUTE,0);
        currentDate.set(Calendar.SECOND,0);
        return currentDate.getTime();
    }

    /**
     * Must run before any other instance method, since they all use activity and mainHandler.
     */
    public void init(Activity context) {
        activity = context;

        // Handler bound to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * needReset clears stored consent so the form shows again and enables the reset events;
     * needSendLastOpen forces a last-open stamp on refusal.
     */
    public void initCMP(Boolean needReset, Boolean needSendLastOpen) {
        Log.i(TAG, "deviceId---- " + AppHelper.getInstance().getDeviceId());

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // The reset comes before the update request so that the request reports the form as
        // required again.
        if (needReset) {
            consentInformation.reset();
        }

        Log.i(TAG, "needReset---- " + needReset);

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Log.i(TAG, "requestConsentInfoUpdate--success--");
                    // The callback runs after the form closes or at once when no form is needed,
                    // with a null error on success; the preferences are read in every case.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            (FormError loadAndShowError) -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                // Under the IAB TCF standard, each character of this string is one
                                // purpose, with '1' for consent and '0' for none, and index 0 is
                                // purpose 1.
                                String IABTCF_PurposeConsents = sp.getString("IABTCF_PurposeConsents", "");

                                if (!IABTCF_PurposeConsents.isEmpty()) {
                                    char purposeOne = IABTCF_PurposeConsents.charAt(0);
                                    Log.i(TAG, "purposeOneString---" + purposeOne);

                                    if (purposeOne == '0') {
                                        Log.i(TAG, "purposeOneString--用户拒绝存储--");
                                        FirebaseHelper.getInstance().setCMPStatus(IABTCF_PurposeConsents);

                                        // isFirstClickView is read before setFirstClickView below,
                                        // so this condition holds only on the first recorded
                                        // choice.
                                        if (isFirstClickView() || needSendLastOpen) {
                                            sendLastOpenDay();
                                        }

                                        // On a reset, stamping the last open day restarts the
                                        // prompt interval from today.
                                        if (needReset) {
                                            AppHelper.getInstance().logEvent("CMP_purpose_1_Off");
                                            sendLastOpenDay();
                                        }

                                        setFirstClickView();
                                        // A refusal withdraws any earlier agreement.
                                        activity.deleteFile("agree_cmp.txt");

                                        // Even on refusal, ads start through initMax, which tells
                                        // AppLovin and Unity that there is no consent.
                                        initMax();
                                    } else if (purposeOne == '1') {
                                        Log.i(TAG, "purposeOneString--用户同意存储--");
                                        FirebaseHelper.getInstance().setCMPStatus(IABTCF_PurposeConsents);

                                        // Only this branch writes agree_cmp.txt, and a refusal
                                        // deletes it.
                                        boolean wasAgreed = isAgree_CMP();
                                        AppHelper.getInstance().save(
                                                "user_agree_cmp",
                                                "agree_cmp.txt");

                                        if (needReset) {
                                            AppHelper.getInstance().logEvent("CMP_purpose_1_On");
                                            // A saved first-click record without the agree file
                                            // means the earlier choice was a refusal, so this
                                            // counts as a change from off to on.
                                            if (!isFirstClickView() && !wasAgreed) {
                                                AppHelper.getInstance().logEvent("CMP_purpose_1_OffToOn");
                                            }
                                        }

                                        setFirstClickView();

                                        // Ads start here only if UMP allows ad requests; otherwise
                                        // this branch starts nothing.
                                        if (consentInformation.canRequestAds()) {
                                            initializeMobileAdsSdk();
                                        }
                                    } else {
                                        // Any other first character records a fixed status and
                                        // starts no ads.
                                        FirebaseHelper.getInstance().setCMPStatus("11111111111");
                                    }
                                } else {
                                    // With no TCF string stored, ads start as consented and a
                                    // fixed status is recorded.
                                    initializeMobileAdsSdk();

                                    FirebaseHelper.getInstance().setCMPStatus("11111111111");
                                }
                            });
                    },
                (FormError formError) -> {
                    Log.i(TAG, "requestConsentInfoUpdate--failed--");
                    // Consent has not been gathered.
                    Log.w(TAG, String.format("%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()));
                    });

        // Runs right after the asynchronous request is issued and uses the consent state from an
        // earlier session: a stored agreement starts ads with consent, anything else starts them
        // without. Because of the shared once-only flag, a start here wins over any later start
        // from the callbacks.
        if (consentInformation.canRequestAds()) {
            if (isAgree_CMP()) {
                initializeMobileAdsSdk();
            } else {
                initMax();
            }
        }
    }

    /**
     * Same once-only flag as initializeMobileAdsSdk. It starts MAX for a user who has not agreed,
     * so AppLovin and Unity's privacy.consent are told false first.
     */
    public void initMax() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        Log.i(TAG, "initMax----");
        AppLovinPrivacySettings.setHasUserConsent(false, activity);

        // Unity Ads takes its consent through MetaData, and the value takes effect only after
        // commit.
        MetaData metaData = new MetaData(activity);
        metaData.set("privacy.consent", Boolean.FALSE);
        metaData.commit();
        if (cmpRunnable != null) {
            mainHandler.removeCallbacks(cmpRunnable);
        }

        MaxHelper.getInstance().init(activity);
    }

    /**
     * Shows the form only when the cached status is already REQUIRED; see getConsentStatus for why
     * the status may lag.
     */
    public void onInitCMPView() {
        if (getInstance().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            getInstance().initCMP(true, false);
        }
    }

    /**
     * Saves today's midnight in milliseconds, which getLastOpenDay later measures from.
     */
    public void sendLastOpenDay() {
        Date endTime = getStartTime(new Date(System.currentTimeMillis()));
        long endTimer = endTime.getTime();

        AppHelper.getInstance().save(endTimer + "", "last_open.txt");
    }

    /**
     * Rewrites first_click.txt on each call; isFirstClickView checks only that content is present,
     * so once written it stays false.
     */
    public void setFirstClickView() {
        Date startTime = getStartTime(new Date(System.currentTimeMillis()));
        long startTimer = startTime.getTime();

        AppHelper.getInstance().save(startTimer + "", "first_click.txt");
    }

    /**
     * Outcome by refreshed status: UNKNOWN enters the retry loop, and NOT_REQUIRED starts ads if
     * allowed. OBTAINED with showCmpView true asks the game to show its own view. REQUIRED, or
     * showCmpView false, calls initCMP, which resets stored consent only when showCmpView is true.
     */
    public void setGameCmpView(Boolean showCmpView) {
        Log.i(TAG, "deviceId---- " + AppHelper.getInstance().getDeviceId());

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    int consentStatus = consentInformation.getConsentStatus();

                    if (consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
                        setTimeLoopStatus(consentStatus, showCmpView, consentInformation.canRequestAds());
                    } else {
                        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                            }
                        } else {
                            boolean isConsentRequired = false;

                            if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                                isConsentRequired = true;
                            }
                            // Example: with REQUIRED and showCmpView true, the game view is
                            // skipped and initCMP(true, true) resets consent and shows the form.
                            if (showCmpView && !isConsentRequired) {
                                // evalString is called on the Cocos game thread, where the
                                // JavaScript engine runs.
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("Platform.showCmpView()");
                                    }
                                });
                            } else {
                                getInstance().initCMP(showCmpView, isConsentRequired);
                            }
                        }
                    }
                },
                (FormError formError) -> {
                    // On failure the stored status goes to setTimeLoopStatus, so a stored
                    // NOT_REQUIRED still starts ads and anything else retries.
                    int consentStatus = consentInformation.getConsentStatus();
                    Log.i(TAG, "setGameCmpView----requestConsentError----" + consentStatus);

                    setTimeLoopStatus(consentStatus, showCmpView, consentInformation.canRequestAds());
                });
    }

    /**
     * Entry point after the remote thresholds load. A stored agreement goes straight to initCMP.
     * Otherwise, on day 0 the prompt shows only if no choice was recorded, and later prompts
     * depend on the elapsed days. Worked with 2, 7, 7: on day 5 with the last stamp 3 days ago,
     * 3/2 = 1.5 >= 1, so it shows. On day 10, 10 < 14 zeroes the last count, so it does not show.
     * On day 20 with a stamp 8 days ago, 8/7 >= 1, so it shows.
     */
    public void setIsOpen(boolean reset_switch_1, boolean reset_switch_2, double phase1, double phase2, double phase3) {
        CMP_phase_1 = phase1;
        CMP_phase_2 = phase2;
        CMP_phase_3 = phase3;
        Log.i(TAG, "setIsOpen---: " + reset_switch_1 + "--" + reset_switch_2 + "--" + phase1 + "--" + phase2 + "--" + phase3);

        boolean isAgree = isAgree_CMP();
        Log.i(TAG, "isAgree---: " + isAgree);

        if (!isAgree) {
            boolean isNeedOpen = false;
            double subDay = getSubDay();
            boolean isFirstClick = isFirstClickView();

            Log.i(TAG, "subDay-----: " + subDay + "---" + isFirstClick);

            if (subDay == 0) {
                getInstance().setGameCmpView(isFirstClick);
            } else {
                if (subDay <= CMP_phase_3) {
                    double last_subDay = getLastOpenDay();
                    Log.i(TAG, "last_subDay00---: " + last_subDay);
                    // For a positive phase 1 this is the same as last_subDay >= CMP_phase_1.
                    if (last_subDay/CMP_phase_1 >= 1) {
                        isNeedOpen = true;
                    }

                    // With the switch off, nothing is started from this call during the early
                    // window.
                    if (reset_switch_1) {
                        getInstance().setGameCmpView(isNeedOpen);
                    }
                } else {
                    if (reset_switch_2) {
                        double last_subDay = getLastOpenDay();
                        Log.i(TAG, "last_subDay11---: " + last_subDay);

                        // Between phase 3 and phase 3 plus phase 2 days the last-open count is
                        // zeroed, so no prompt is due in that span.
                        if (subDay < CMP_phase_3+CMP_phase_2) {
                            last_subDay = 0;
                        }

                        if (last_subDay/CMP_phase_2 >= 1) {
                            isNeedOpen = true;
                        }

                        Log.i(TAG, "isNeedOpen---: " + isNeedOpen);
                        getInstance().setGameCmpView(isNeedOpen);
                    }
                }
            }
        } else {
            initCMP(false, false);
        }
    }

    /**
     * NOT_REQUIRED starts ads. Any other status, such as the stored one after a failed update,
     * retries the check.
     */
    public void setTimeLoopStatus(int consentStatus, boolean showCmpView, boolean canRequestAds) {
        Log.i(TAG, "----setTimeLoopStatus----" + consentStatus + showCmpView + canRequestAds);

        if (consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            cmpRunnable = new Runnable() {
                public void run() {
                    // Cleared before re-entering, so a new failure can post a fresh retry and the
                    // start paths find nothing to cancel.
                    cmpRunnable = null;
                    setGameCmpView(showCmpView);
                }
            };
            // Retry the consent check after a delay while the status is unknown or the update
            // fails.
            mainHandler.postDelayed(cmpRunnable, cmpInterval);
        } else {
            if (canRequestAds) {
                initializeMobileAdsSdk();
            }
        }
    }

    /**
     * Parses a stored millisecond stamp and returns the whole days elapsed, truncated; a stamp in
     * the future gives 0. A midnight stamp read 2 days and 5 hours later gives 2.
     */
    public static long getSubDay(String startTime) throws ParseException {
        Date endTime = new Date(System.currentTimeMillis());
        long endTimer = endTime.getTime();
        long startTimer = Long.valueOf(startTime);

        long changeTimer = endTimer - startTimer;
        if(changeTimer < 0) {
            return 0;
        }

        return changeTimer / 1000 / 60 / 60 / 24;
    }

    /**
     * True while first_click.txt holds no content, meaning no consent choice has been recorded
     * through initCMP.
     */
    public boolean isFirstClickView() {
        String firstClickTime = AppHelper.getInstance().read("first_click.txt");

        if (firstClickTime == null || firstClickTime == "") {
            return true;
        }

        return false;
    }

    /**
     * True while no last-open stamp is stored.
     */
    public boolean isFirstOpen() {
        String lastOpenTime = AppHelper.getInstance().read("last_open.txt");

        if (lastOpenTime == null || lastOpenTime == "") {
            return true;
        }

        return false;
    }

    /**
     * True once initCMP has recorded purpose-1 consent, and false again after a refusal deletes
     * the file.
     */
    public boolean isAgree_CMP() {
        String agreeCmp = AppHelper.getInstance().read("agree_cmp.txt");

        if (agreeCmp == null || agreeCmp == "") {
            return false;
        }

        return true;
    }
}
