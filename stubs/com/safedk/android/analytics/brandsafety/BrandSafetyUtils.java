// Stand-in for SafeDK's brand safety check: it logs the intent it would inspect under the tag
// "SafeDK".
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
        Log.d("SafeDK", "detectAdClick: " + intent + " " + packageName);
    }
}
