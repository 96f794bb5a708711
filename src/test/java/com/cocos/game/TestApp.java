/*
 * Brings the app up fresh for each test. start clears the static instance fields of the listed
 * singletons and resets the settings tests change on MaxInterstitialAd, MaxRewardedAd,
 * ConsentInformation and d_2. It then sets up AppActivity and runs the main looper until idle. The
 * other helpers run or advance that looper, read Robolectric's captured log by tag, and fake an
 * older Build.VERSION.SDK_INT for a block of steps.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.android.billingclient.api.d_2;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.amazon.device.ads.AdRegistration;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in a test as Android starts it: Robolectric has made MyApplication from the
 * manifest, and AppActivity goes through create, start and resume. The singletons of an earlier
 * test in the same sandbox are dropped first.
 */
final class TestApp {
    /**
     * Each class here must declare a static field named instance; otherwise forget fails the test
     * with an AssertionError.
     */
    private static final Class<?>[] SINGLETONS = {
            AppHelper.class, AppsFlyerHelper.class, CMPUtils.class, FirebaseHelper.class,
            GameAnalyticsHelper.class, IAPHelper.class, MaxHelper.class, FirebaseRemoteConfig.class,
            ConsentInformation.class, AppLovinSdk.class, AdRegistration.class
    };

    /** The started activity's controller, to take it through its lifecycle. */
    static ActivityController<AppActivity> controller;

    static AppActivity start() {
        forget(SINGLETONS);
        // These static setters return the classes they touch to one starting point, so a value set
        // by an earlier test does not carry over.
        ConsentInformation.setAnswer(-1);
        MaxInterstitialAd.setLoadsFail(false);
        MaxInterstitialAd.setRevenue(0);
        MaxRewardedAd.setEndsBeforeReward(false);
        d_2.setNextFlowPays(false);
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Drops the singletons, so that the next getInstance() makes a new one. */
    static void forget(Class<?>... singletons) {
        try {
            for (Class<?> type : singletons) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // The field is static, so the target object passed is null.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper, the stand-ins' game and UI thread. */
    static void idle() {
        // Runs only tasks already due; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Messages come in the order they were logged; the list is empty when the tag has none.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The scripts handed to the game. */
    static List<String> scripts() {
        return logs("CocosJavascriptJavaBridge");
    }

    /** Runs the steps as on a device with this older Android version. */
    static void onSdk(int sdk, Runnable steps) {
        int actual = Build.VERSION.SDK_INT;
        // ReflectionHelpers can write the final static SDK_INT, which plain assignment cannot.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", actual);
        }
    }

    /** The last script handed to the game. */
    static String lastScript() {
        List<String> scripts = scripts();
        // Throws IndexOutOfBoundsException when no script was logged, which fails the calling
        // test.
        return scripts.get(scripts.size() - 1);
    }
}
