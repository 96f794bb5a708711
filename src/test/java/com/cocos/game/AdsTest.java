/*
 * Robolectric tests of the MAX ad flow as the game drives it through AppHelper. They cover banner
 * placement and size per screen, interstitial readiness and reloads, retry timing after failed
 * loads, the rewarded results sent to the game, revenue logging with its stored running total, and
 * how pause and resume treat a pending retry. Each test starts the activity with TestApp and
 * starts ads through startAds the way consent would. Outcomes are read from views, shared
 * preferences and the messages TestApp collects per log tag. Delays are measured by advancing the
 * clock with TestApp.idleFor and counting load messages.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MAX banner, interstitial, rewarded video, ad revenue, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Each load attempt of that unit logs this exact line under AppLovinSdk, so counting the line
     * counts attempts.
     */
    private static final String INTERSTITIAL = "loadAd: YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED = "loadAd: YOUR_MAX_REWARDED_AD_UNIT_ID";

    @Test
    public void bannerShowsAndHidesAtTheBottom() {
        // At tvdpi the phone banner stays 320 by 50 pixels, while the tablet leaderboard below is
        // multiplied by the density. Calling showBannerAd before startAds is remembered, so the
        // banner comes up visible.
        RuntimeEnvironment.setQualifiers("tvdpi");
        AppActivity activity = TestApp.start();
        AppHelper.showBannerAd();

        View banner = startAds(activity);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(320, params.width);
        assertEquals(50, params.height);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppHelper.hideBannerAd();
        // Hiding uses INVISIBLE, so the banner keeps its space in the layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AppHelper.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerOnATabletIsALeaderboardScaledByTheDensity() {
        // sw600dp selects the 728 by 90 leaderboard, and xhdpi doubles it: 728 × 2 = 1456 and 90 ×
        // 2 = 180. No show call was made, so the banner stays INVISIBLE.
        RuntimeEnvironment.setQualifiers("sw600dp-xhdpi");
        AppActivity activity = TestApp.start();

        View banner = startAds(activity);

        assertEquals(1456, banner.getLayoutParams().width);
        assertEquals(180, banner.getLayoutParams().height);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // The Amazon slot is requested with the same leaderboard size.
        assertTrue(TestApp.logs("AmazonAds").contains("loadAd: [728x90 YOUR_AMAZON_LEADER_SLOT_ID]"));
    }

    @Test
    public void interstitialIsReadyOnceLoadedAndShowingLoadsTheNext() {
        AppActivity activity = TestApp.start();
        assertFalse(AppHelper.hasInterstitialAd());
        startAds(activity);
        // The three seconds in startAds are enough for the first interstitial to load.
        assertTrue(AppHelper.hasInterstitialAd());

        AppHelper.showInterstitialAd();
        TestApp.idle();

        assertTrue(TestApp.logs("AppsFlyer").contains("logEvent: AdIntShow null"));
        assertTrue(TestApp.logs("GameAnalytics").contains("design event: AdIntShow"));
        assertTrue(TestApp.logs("FirebaseAnalytics").contains("logEvent: AdIntShow Bundle[{}]"));
        // Two loads: the first at start, and the reload that showing the ad begins.
        assertEquals(2, loads(INTERSTITIAL));
        assertTrue(AppHelper.hasInterstitialAd());
    }

    @Test
    public void failedLoadsRetryLaterEachTimeUntilALoadResetsTheDelay() {
        AppActivity activity = TestApp.start();
        MaxInterstitialAd.setLoadsFail(true);
        // Every interstitial load fails from here, so each retry adds one logged load.
        startAds(activity);
        assertEquals(1, loads(INTERSTITIAL));

        // Counting from the first failure at time 0, the interstitial retries at 60 s and not yet
        // at 59 s. Its later loads come within 70, 80 and then 90 seconds of each other and stay
        // at 90. The rewarded counts are read alongside as extra checkpoints.
        assertEquals(2, loadsAfter(REWARDED, 30));
        assertEquals(1, loadsAfter(INTERSTITIAL, 29));
        assertEquals(2, loadsAfter(INTERSTITIAL, 1));
        assertEquals(3, loadsAfter(REWARDED, 10));
        assertEquals(3, loadsAfter(INTERSTITIAL, 60));
        assertEquals(4, loadsAfter(INTERSTITIAL, 80));
        assertEquals(5, loadsAfter(INTERSTITIAL, 90));
        assertEquals(6, loadsAfter(INTERSTITIAL, 90));
        MaxInterstitialAd.setLoadsFail(false);
        // The seventh load succeeds, and that success is what resets the delay.
        assertEquals(7, loadsAfter(INTERSTITIAL, 90));
        assertTrue(AppHelper.hasInterstitialAd());

        MaxInterstitialAd.setLoadsFail(true);
        // Showing starts load 8 at once. It fails, and with the delay back at 60 s, load 9 comes
        // after 59 + 1 seconds.
        AppHelper.showInterstitialAd();
        assertEquals(8, loadsAfter(INTERSTITIAL, 59));
        assertEquals(9, loadsAfter(INTERSTITIAL, 1));
    }

    @Test
    public void rewardedVideoTellsTheGameHowItEnded() {
        AppActivity activity = TestApp.start();
        // With no ad loaded yet the game is told -1. A finished video gives 0, and one closed
        // before its reward gives -2.
        AppHelper.showRewardedAd();
        TestApp.idle();
        assertEquals("AndroidHelper.getInstance().onDismissedRewardedAd(-1)", TestApp.lastScript());
        startAds(activity);

        AppHelper.showRewardedAd();
        TestApp.idle();
        assertEquals("AndroidHelper.getInstance().onDismissedRewardedAd(0)", TestApp.lastScript());

        MaxRewardedAd.setEndsBeforeReward(true);
        AppHelper.showRewardedAd();
        TestApp.idle();
        assertEquals("AndroidHelper.getInstance().onDismissedRewardedAd(-2)", TestApp.lastScript());
    }

    @Test
    public void paidImpressionsAreLoggedAndAddUpToTheTotal() {
        AppActivity activity = TestApp.start();
        startAds(activity);

        // Each paid impression logs ad_impression and Ad_Impression_Revenue with the same
        // parameters, and adds its revenue to the float total stored under TaichiTroasCache.
        MaxInterstitialAd.setRevenue(0.004);
        AppHelper.showInterstitialAd();
        TestApp.idle();
        String impression = TestApp.logs("FirebaseAnalytics").stream()
                .filter(m -> m.startsWith("logEvent: ad_impression ")).findFirst().get();
        assertTrue(impression, impression.contains("ad_platform=appLovin") && impression.contains("ad_format=INTER")
                && impression.contains("value=0.004"));
        assertTrue(TestApp.logs("FirebaseAnalytics").contains(impression.replace("ad_impression", "Ad_Impression_Revenue")));
        assertEquals(0.004f, storedTotal(activity), 0);
        assertTrue(TestApp.logs("AppsFlyer").contains("logAdRevenue: AppLovin applovinmax USD 0.004 "
                + "{country=US, ad_unit=YOUR_MAX_INTERSTITIAL_AD_UNIT_ID, ad_type=interstitial, placement=place, ecpm_payload=encrypt}"));

        // 0.004 + 0.007 = 0.011 triggers the total event: Total_Ads_Revenue_001 carries the sum,
        // and the stored total is set back to 0.
        MaxInterstitialAd.setRevenue(0.007);
        AppHelper.showInterstitialAd();
        TestApp.idle();
        Matcher total = Pattern.compile("logEvent: Total_Ads_Revenue_001 Bundle\\[\\{.*value=([0-9.]+)")
                .matcher(String.join("\n", TestApp.logs("FirebaseAnalytics")));
        assertTrue(total.find());
        assertEquals(0.011, Double.parseDouble(total.group(1)), 1e-6);
        assertEquals(0f, storedTotal(activity), 0);
    }

    @Test
    public void pauseCancelsAPendingRetryAndResumeLoadsAtOnce() {
        AppActivity activity = TestApp.start();
        MaxInterstitialAd.setLoadsFail(true);
        startAds(activity);
        MaxInterstitialAd.setLoadsFail(false);

        // Pausing while a retry is pending cancels it: 60 s later there is still only the first
        // load.
        TestApp.controller.pause();
        assertEquals(1, loadsAfter(INTERSTITIAL, 60));
        // Resume loads at once instead of waiting out a delay, and this load succeeds.
        TestApp.controller.resume();
        TestApp.idle();

        assertEquals(2, loads(INTERSTITIAL));
        assertTrue(AppHelper.hasInterstitialAd());
    }

    /** Starts the ads as the consent flow does, and answers the banner's container. */
    private static View startAds(AppActivity activity) {
        // The three seconds give the MAX SDK time to report initialization; ConsentTest waits the
        // same.
        MaxHelper.getInstance().init(activity);
        TestApp.idleFor(Duration.ofSeconds(3));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is the last view added to the content frame.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static long loads(String load) {
        // Only exact matches count, so messages that merely contain the line are ignored.
        return TestApp.logs("AppLovinSdk").stream().filter(load::equals).count();
    }

    private static long loadsAfter(String load, int seconds) {
        TestApp.idleFor(Duration.ofSeconds(seconds));
        return loads(load);
    }

    private static float storedTotal(AppActivity activity) {
        // -1 is the default, so a total that was never stored reads as -1, not 0.
        return activity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).getFloat("TaichiTroasCache", -1);
    }
}
