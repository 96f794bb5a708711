// Stand-in for Amazon Publisher Services' bid request: no bidder is reachable here, so every
// request answers onFailure on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        Log.i("AmazonAds", "loadAd: " + Arrays.toString(sizes));
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("no bidder")));
    }
}
