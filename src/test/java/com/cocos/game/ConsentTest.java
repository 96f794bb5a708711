/*
 * Robolectric tests of the consent flow that AppHelper.getDataFromFirebase starts. They cover the
 * form at first start, the stored answer and how ads start after it, and asking again after
 * resetCmpView. They also cover remote config phases reaching CMPUtils.setIsOpen, the rules that
 * decide whether the form shows again, and the retry for an unknown consent status. The form is
 * answered through the latest AlertDialog, and outcomes are read from saved files, logged messages
 * and scripts sent to the game.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Consent at start and asked again, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * One day in milliseconds, used to back-date the first_open.txt and last_open.txt stamps.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String TAG = "CMPUTILS_TAG";

    @Test
    public void consentAtStartIsStoredReportedAndStartsAdsOnce() {
        startWithDeviceId();

        AppHelper.getDataFromFirebase();
        answerForm(true);

        // Agreeing saves user_agree_cmp and the first click time, and reports all eleven purposes
        // as consented.
        assertEquals("user_agree_cmp", AppHelper.getInstance().read("agree_cmp.txt"));
        assertNotNull(AppHelper.getInstance().read("first_click.txt"));
        assertTrue(TestApp.logs("FirebaseAnalytics").contains("setUserProperty: cmp_status=11111111111"));
        // A second fetch after agreeing shows no form, and the ads SDK is still initialized only
        // once.
        AppHelper.getDataFromFirebase();
        TestApp.idle();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(1, TestApp.logs(TAG).stream().filter(m -> m.equals("initializeMobileAdsSdk---")).count());
        // Three seconds give MaxHelper time to see the SDK initialized.
        TestApp.idleFor(Duration.ofSeconds(3));
        assertTrue(TestApp.logs("MAX_HELPER_TAG").contains("onSdkInitialized"));
    }

    @Test
    public void refusalAtStartTakesTheRefusalBranch() {
        startWithDeviceId();

        AppHelper.getDataFromFirebase();
        answerForm(false);

        // Refusing stores no agreement but stamps the last open, which the phase rules read later.
        assertNull(AppHelper.getInstance().read("agree_cmp.txt"));
        assertNotNull(AppHelper.getInstance().read("last_open.txt"));
        assertTrue(TestApp.logs("FirebaseAnalytics").contains("setUserProperty: cmp_status=00000000000"));
        // The refusal reaches Unity Ads and AppLovin as no consent, and MAX still starts.
        assertEquals(List.of("commit: {privacy.consent=false}"), TestApp.logs("UnityAds"));
        assertEquals(List.of("setHasUserConsent: false"), TestApp.logs("AppLovinSdk"));
        assertTrue(TestApp.logs(TAG).contains("initMax----"));
        TestApp.idleFor(Duration.ofSeconds(3));
        assertTrue(TestApp.logs("MAX_HELPER_TAG").contains("onSdkInitialized"));
    }

    @Test
    public void resetAsksAgainAndLogsTheChange() {
        startWithDeviceId();
        AppHelper.getDataFromFirebase();
        answerForm(false);

        // Each answer after a reset is compared with the one before. Refusing logs Off, agreeing
        // after a refusal logs On and OffToOn, and a later refusal logs Off again.
        AppHelper.resetCmpView();
        answerForm(true);
        AppHelper.resetCmpView();
        answerForm(false);
        // setShowCmpView restamps last_open.txt with the start of today, as the check below shows.
        CMPUtils.setShowCmpView();

        List<String> events = new ArrayList<>();
        for (String message : TestApp.logs("GameAnalytics")) {
            if (message.startsWith("design event: CMP_")) {
                events.add(message.substring("design event: ".length()));
            }
        }
        assertEquals(List.of("CMP_purpose_1_Off", "CMP_purpose_1_On", "CMP_purpose_1_OffToOn", "CMP_purpose_1_Off"), events);
        String lastOpen = AppHelper.getInstance().read("last_open.txt");
        // Today's start, which keeps the milliseconds of the moment it is taken.
        assertEquals(CMPUtils.getStartTime(new Date()).getTime() / 1000, Long.parseLong(lastOpen) / 1000);
    }

    @Test
    public void remoteConfigPhasesReachSetIsOpen() {
        startWithDeviceId();
        String key = "cmp_android_reset_new";

        // Phases print as switch1--switch2--phase1--phase2--phase3, and with nothing served the
        // defaults apply.
        assertEquals("true--true--2.0--7.0--7.0", phasesAfterFetch());
        FirebaseRemoteConfig.setServed(key, "{phase1_switch: true, phase1: 1, phase2_switch: false, phase2: 5, phase3: 9}");
        assertEquals("true--false--1.0--5.0--9.0", phasesAfterFetch());
        // A partial value leaves the other fields at their defaults, and phase1 comes out as 3.0
        // rather than the served 1.
        FirebaseRemoteConfig.setServed(key, "{phase1_switch: true, phase1: 1}");
        assertEquals("true--true--3.0--7.0--7.0", phasesAfterFetch());
        FirebaseRemoteConfig.setServed(key, "{phase1_switch: false, phase1: 1, phase2_switch: false, phase2: 5, phase3: 9}");
        // When the fetch fails, the last applied phases stay instead of the newly served ones.
        FirebaseRemoteConfig.setFetchFails(true);
        assertEquals("true--true--3.0--7.0--7.0", phasesAfterFetch());
    }

    @Test
    public void phaseRulesDecideWhenTheViewShowsAgain() {
        AppActivity activity = startWithDeviceId();
        // This sets up a user who refused every purpose and has a first click stored, so setIsOpen
        // has a refusal to ask about again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", "00000000000").commit();
        AppHelper.getInstance().save("0", "first_click.txt");
        CMPUtils.getInstance().init(activity);

        // With phases 2, 7, 7, no first open or a last open 1 day ago gives only the check. A
        // first open 3 days ago with a last open 2 days ago reaches phase 1 and shows the view,
        // unless switch1 is off.
        assertEquals("check", afterSetIsOpen(true, true, -1, 5));
        assertEquals("check", afterSetIsOpen(true, true, 3, 1));
        assertEquals("view", afterSetIsOpen(true, true, 3, 2));
        assertEquals("none", afterSetIsOpen(false, true, 3, 2));
        // For later first opens, 10 and 10 days gives the check, 15 and 7 shows the view, and
        // switch2 off gives none.
        assertEquals("check", afterSetIsOpen(true, true, 10, 10));
        assertEquals("view", afterSetIsOpen(true, true, 15, 7));
        assertEquals("none", afterSetIsOpen(true, false, 15, 7));
    }

    @Test
    public void unknownStatusRetriesAfterThirtySeconds() {
        startWithDeviceId();
        // The first answer is UNKNOWN, and the answer is changed before the retry runs.
        ConsentInformation.setAnswer(ConsentInformation.ConsentStatus.UNKNOWN);

        AppHelper.getDataFromFirebase();
        TestApp.idle();
        ConsentInformation.setAnswer(-1);
        // The retry waits 30 seconds: nothing at 29 s, and the form at 30 s.
        TestApp.idleFor(Duration.ofSeconds(29));
        assertNull(ShadowAlertDialog.getLatestDialog());

        TestApp.idleFor(Duration.ofSeconds(1));
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }

    private static AppActivity startWithDeviceId() {
        AppActivity activity = TestApp.start();
        // A fixed ANDROID_ID gives every test the same device ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return activity;
    }

    private static void answerForm(boolean consent) {
        TestApp.idle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Consent is the positive button, and refusal the negative one.
        form.getButton(consent ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(form.isShowing());
    }

    private static String phasesAfterFetch() {
        AppHelper.getDataFromFirebase();
        TestApp.idle();
        List<String> logs = TestApp.logs(TAG);
        // The last setIsOpen line wins, and an empty string means setIsOpen was not logged.
        String setIsOpen = "";
        for (String message : logs) {
            if (message.startsWith("setIsOpen---: ")) {
                setIsOpen = message.substring("setIsOpen---: ".length());
            }
        }
        return setIsOpen;
    }

    /**
     * What setIsOpen leads to for a user who refused before: the game's own view, a check
     * without it, or nothing. A negative first open means none is stored yet.
     */
    private static String afterSetIsOpen(boolean switch1, boolean switch2, int firstOpenDaysAgo, int lastOpenDaysAgo) {
        long now = System.currentTimeMillis();
        if (firstOpenDaysAgo < 0) {
            // A negative day count deletes first_open.txt instead of saving a time.
            TestApp.controller.get().deleteFile("first_open.txt");
        } else {
            // Stamps are epoch milliseconds, so 3 days ago is now - 3 × 86,400,000.
            AppHelper.getInstance().save(String.valueOf(now - firstOpenDaysAgo * DAY), "first_open.txt");
        }
        AppHelper.getInstance().save(String.valueOf(now - lastOpenDaysAgo * DAY), "last_open.txt");
        // Clearing the log keeps earlier calls from deciding this result.
        ShadowLog.clear();

        CMPUtils.getInstance().setIsOpen(switch1, switch2, 2, 7, 7);
        TestApp.idle();

        // view means the game was told to show its own form, and check means needReset was logged
        // as false.
        if (TestApp.scripts().contains("Platform.showCmpView()")) {
            return "view";
        }
        return TestApp.logs(TAG).contains("needReset---- false") ? "check" : "none";
    }
}
