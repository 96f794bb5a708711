// Stand-in for the GameAnalytics SDK's entry point (the name the SDK's build gives it): it logs
// what the SDK would send, under the tag "GameAnalytics".
package c1;

import android.app.Activity;
import android.util.Log;

public class c_2 {
    private static final String TAG = "GameAnalytics";

    /** Sets the build version. */
    public static void l(String build) {
        Log.i(TAG, "build: " + build);
    }

    /** Starts the SDK with the game's keys. */
    public static void o(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initialize: " + gameKey);
    }

    /** Sends a design event. */
    public static void f(String eventId) {
        Log.i(TAG, "design event: " + eventId);
    }

    /** Sends an error event. */
    public static void i(a_2 severity, String message) {
        Log.i(TAG, "error event: " + severity + " " + message);
    }
}
