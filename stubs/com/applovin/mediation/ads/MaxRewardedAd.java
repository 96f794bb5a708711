// Stand-in for AppLovin MAX's rewarded ad: an interstitial that rewards before it is hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
    private static boolean endsBeforeReward;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new ad comes back on each call here, while the SDK hands back one instance per ad unit
        // id.
        return new MaxRewardedAd(adUnitId);
    }

    /** For tests: whether the user closes the ad before its reward. */
    public static void setEndsBeforeReward(boolean ends) {
        endsBeforeReward = ends;
    }

    @Override
    void reward(MaxAd ad) {
        if (!endsBeforeReward) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
        }
    }
}
