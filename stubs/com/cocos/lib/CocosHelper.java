// Stand-in for the Cocos engine's CocosHelper: the main looper serves as the game thread, and
// vibrate drives Android's Vibrator.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

public class CocosHelper {
    private static Activity activity;

    static void setActivity(Activity act) {
        activity = act;
    }

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Vibrates for the given number of seconds.
     */
    public static void vibrate(float duration) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate((long) (duration * 1000));
    }
}
