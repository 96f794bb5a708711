/*
 * Robolectric tests of the AppHelper calls the game makes, along with its device, file, vibration
 * and review helpers, FirebaseHelper's crash button and the lifecycle scripts. Each test starts
 * the activity through TestApp and calls the method. It then compares the messages logged per tag,
 * the scripts sent to the game, or Robolectric's shadows of the vibrator and views.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * Events, errors, device facts, files, vibration, review, the crash button, and the lifecycle
 * reaching the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    @Test
    public void logEventSendsOnlyAllowListedNamesToAppsFlyer() {
        TestApp.start();

        // Only names on the allow list reach AppsFlyer, and the match is case-sensitive:
        // Level_Complete_1 is dropped there but still reaches GameAnalytics and Firebase.
        AppHelper.logEvent("level_complete_1");
        AppHelper.logEvent("shop_open");
        AppHelper.logEvent("Level_Complete_1");

        assertEquals(List.of("init: YOUR_AF_DEV_KEY", "start", "logEvent: level_complete_1 null"),
                TestApp.logs("AppsFlyer"));
        // The first two GameAnalytics messages come from start-up (build and initialize), hence
        // subList(2, 5).
        assertEquals(List.of("design event: level_complete_1", "design event: shop_open", "design event: Level_Complete_1"),
                TestApp.logs("GameAnalytics").subList(2, 5));
        assertEquals(List.of("logEvent: level_complete_1 Bundle[{}]", "logEvent: shop_open Bundle[{}]",
                "logEvent: Level_Complete_1 Bundle[{}]"), TestApp.logs("FirebaseAnalytics"));
    }

    @Test
    public void addErrorMapsLevelsToSeverities() {
        TestApp.start();

        AppHelper.addError(0, "a");
        AppHelper.addError(1, "b");
        AppHelper.addError(2, "c");
        // Level 5 has no severity and logs nothing: the five messages are the two from start-up
        // plus three.
        AppHelper.addError(5, "d");

        assertEquals(List.of("error event: Critical a", "error event: Error b", "error event: Warning c"),
                TestApp.logs("GameAnalytics").subList(2, 5));
        assertEquals(5, TestApp.logs("GameAnalytics").size());
    }

    @Test
    public void deviceAndAppFacts() {
        AppActivity activity = TestApp.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        ShadowBuild.setDevice("husky");
        ShadowBuild.setModel("Pixel 8 Pro");
        ShadowBuild.setVersionRelease("15");

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppHelper.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppHelper.md5("abc"));
        // The device ID is the MD5 of ANDROID_ID in upper case, the same digest as md5("abc")
        // above, upper-cased.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppHelper.getInstance().getDeviceId());
        assertEquals("1.0.0", AppHelper.versionName());
        // deviceName joins device and model with an underscore, then adds "Android" and the
        // release.
        assertEquals("husky_Pixel 8 Pro Android 15", AppHelper.deviceName());
        assertFalse(AppHelper.isAmazonDevice());
        assertFalse(AppHelper.isDarkMode());
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(AppHelper.isDarkMode());
    }

    @Test
    public void saveThenReadGivesTheTextBack() {
        TestApp.start();
        // 600 two-byte é and one three-byte 末 in UTF-8 make the round trip carry multi-byte
        // characters, not only ASCII.
        String text = "a" + "é".repeat(600) + "末";

        AppHelper.getInstance().save(text, "notes.txt");

        assertEquals(text, AppHelper.getInstance().read("notes.txt"));
        // A file that was never saved reads as null.
        assertNull(AppHelper.getInstance().read("missing.txt"));
    }

    @Test
    public void vibrateVibratesForTheGivenSeconds() {
        AppActivity activity = TestApp.start();

        AppHelper.vibrate(0.5f);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Seconds become milliseconds: 0.5 s × 1000 = 500.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void reviewRequestsThenLaunchesTheFlow() {
        TestApp.start();

        AppHelper.review();
        TestApp.idle();

        // The flow is launched only after the request, and both steps log under AppHelper:.
        assertEquals(List.of("requestReviewFlow", "launchReviewFlow"), TestApp.logs("PlayReview"));
        assertEquals(List.of("review start", "review ok"), TestApp.logs("AppHelper:"));
    }

    @Test
    public void crashAddsAButtonThatThrows() {
        AppActivity activity = TestApp.start();

        FirebaseHelper.getInstance().crash();
        TestApp.idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        Button button = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Crash!", button.getText().toString());
        // The button's click throws straight out of performClick.
        RuntimeException crash = assertThrows(RuntimeException.class, button::performClick);
        assertEquals("Test Crash", crash.getMessage());
    }

    @Test
    public void pauseAndResumeReachTheGame() {
        TestApp.start();

        TestApp.controller.pause();
        TestApp.controller.resume();
        TestApp.idle();

        List<String> scripts = TestApp.scripts();
        // Pause and resume each send one guarded script, in that order, as the last two.
        assertEquals(List.of("if (window['AndroidHelper']) AndroidHelper.getInstance().onPause();",
                "if (window['AndroidHelper']) AndroidHelper.getInstance().onResume();"),
                scripts.subList(scripts.size() - 2, scripts.size()));
    }
}
