// Stand-in for AppLovin's privacy settings: it keeps the consent flag and logs it under the tag
// "AppLovinSdk".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.i("AppLovinSdk", "setHasUserConsent: " + consent);
    }
}
