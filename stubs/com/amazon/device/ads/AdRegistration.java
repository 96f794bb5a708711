// Stand-in for Amazon Publisher Services' registration: it keeps what it is given and logs it
// under the tag "AmazonAds".
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    private static final String TAG = "AmazonAds";
    private static AdRegistration instance;

    private final String appKey;
    private DTBAdNetworkInfo networkInfo;
    private String[] mraidVersions;
    private MRAIDPolicy mraidPolicy;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The context is ignored in this stub, unlike Amazon Publisher Services, which uses it to set
     * up the SDK.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
            Log.i(TAG, "registered: " + appKey);
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        instance.networkInfo = info;
        Log.i(TAG, "network: " + info);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        instance.mraidVersions = versions;
        Log.i(TAG, "MRAID versions: " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        instance.mraidPolicy = policy;
        Log.i(TAG, "MRAID policy: " + policy);
    }
}
