/*
 * Robolectric check that starting the activity brings every helper up. The application records
 * itself, AppsFlyer starts, billing setup finishes and Firebase logs. The first resume reaches
 * both the game script and MaxHelper.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startingTheAppStartsEveryHelper() {
        AppActivity activity = TestApp.start();

        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertTrue(TestApp.logs("AppsFlyer").contains("start"));
        // GameAnalytics must receive the build version as its very first message, before
        // initialize.
        assertEquals("build: 1.0.0", TestApp.logs("GameAnalytics").get(0));
        assertTrue(TestApp.logs("GameAnalytics").contains("initialize: YOUR_GAME_KEY"));
        assertTrue(TestApp.logs("IAP_HELPER").contains("onBillingSetupFinished: true"));
        assertEquals("1.0.0", AppHelper.versionName());
        FirebaseHelper.getInstance().logEvent("started");
        assertTrue(TestApp.logs("FirebaseAnalytics").contains("logEvent: started Bundle[{}]"));
        assertTrue(TestApp.scripts().contains("if (window['AndroidHelper']) AndroidHelper.getInstance().onResume();"));
        assertTrue(TestApp.logs("MAX_HELPER_TAG").contains("onResume"));
    }
}
