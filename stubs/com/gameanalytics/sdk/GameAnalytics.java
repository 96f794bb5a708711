// Stand-in for the GameAnalytics SDK's entry point: it logs what the SDK would send, under the
// tag "GameAnalytics".
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /** Sets the build version. */
    public static void configureBuild(String build) {
        Log.i(TAG, "build: " + build);
    }

    /** Starts the SDK with the game's keys. */
    public static void initialize(Activity activity, String gameKey, String secretKey) {
        // The secret key is ignored here, while the SDK uses it to sign the events it sends.
        Log.i(TAG, "initialize: " + gameKey);
    }

    /** Sends a design event. */
    public static void addDesignEvent(String eventId) {
        Log.i(TAG, "design event: " + eventId);
    }

    /** Sends an error event. */
    public static void addErrorEvent(GAErrorSeverity severity, String message) {
        Log.i(TAG, "error event: " + severity + " " + message);
    }
}
