/*
 * Schedules a repeating daily wake-up alarm that broadcasts to LocalReceiver. boot builds the
 * PendingIntent, cancels any matching alarm and then sets a new one. AppHelper reaches it through
 * registLocalNotification, and onReceive calls it again for every broadcast this receiver gets.
 */
package com.cocos.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BOOT_RECEIVER_TAG";

    public static void boot(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalReceiver.class);
        intent.setAction("com.cocos.game.BootReceiver");
        PendingIntent pendingIntent = null;
        // From Android 12, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // One day in milliseconds.
        long triggerRepeatTime = AlarmManager.INTERVAL_DAY;
        long firstTime = System.currentTimeMillis();
        // The first firing is one day after the call. A call at noon first fires at noon the next
        // day, then every day after.
        firstTime += triggerRepeatTime;

        // The same target, action and request code 0 match any earlier alarm, so repeated calls
        // leave a single alarm instead of stacking them.
        alarmMgr.cancel(pendingIntent);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, triggerRepeatTime, pendingIntent);

        Log.i(TAG, "AlarmMgr set");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "intent: " + intent.getAction());
        boot(context);
    }
}
