/*
 * Runs the single start test through JUnit from main, so the app can be launched under Robolectric
 * outside a test run. It prints each failure's trace and exits with 0 on success or 1 otherwise.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its Android host here, and prints the app's log. Not a test:
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Advances the main looper's clock by ten seconds, so tasks the app posted with delays up
        // to that also run before its log is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
