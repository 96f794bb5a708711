/*
 * Checks the daily reminder end to end under Robolectric. Registering it, or booting the device,
 * must leave exactly one repeating wake-up alarm aimed at LocalReceiver. Firing that alarm, or
 * broadcasting to LocalReceiver directly, must post a notification whose text is one of
 * LocalReceiver's eight texts for the default locale's language. Each test starts the app with
 * TestApp.start, drives the shadow alarm and notification managers, and calls TestApp.idle so work
 * posted to the main looper runs before the checks. The helpers at the end read the scheduled
 * alarms, the posted notifications and, by reflection, LocalReceiver's static texts.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void registeredAlarmFiresADailyNotification() throws Exception {
        TestApp.start();
        // Fixes the language so texts("en") below is the set the posted text must come from.
        Locale.setDefault(Locale.US);
        long before = System.currentTimeMillis();

        // Registering twice must still leave a single alarm, which theOneAlarm checks.
        AppHelper.registLocalNotification("");
        AppHelper.registLocalNotification("");
        TestApp.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = theOneAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The first trigger is a day ahead rather than immediate; assertADayFrom allows for the
        // time the calls took.
        assertADayFrom(before, alarm.getTriggerAtMs());
        assertEquals(DAY, alarm.getIntervalMs());

        // Firing through the shadow sends the alarm's saved PendingIntent, so LocalReceiver runs
        // as it would on a device; idle lets what it posted finish.
        shadowOf(alarms()).fireAlarm(alarm);
        TestApp.idle();

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // Any of the eight English texts passes, so the receiver may pick among them.
        assertTrue(texts("en").contains(text(notification)));
    }

    @Test
    public void notificationTextFollowsTheLanguageAndIdsCountUp() throws Exception {
        TestApp.start();
        // Each row is language, country, and the key in LocalReceiver's text maps that the text
        // must come from: zh-TW expects tw, cs expects cz, and sw-KE expects en.
        String[][] cases = {{"zh", "CN", "zh"}, {"zh", "TW", "tw"}, {"de", "DE", "de"}, {"cs", "CZ", "cz"}, {"sw", "KE", "en"}};

        // The loop index is also the expected notification id, so a fresh app's first broadcast
        // must post id 0, the second id 1, and so on.
        for (int id = 0; id < cases.length; id++) {
            Locale.setDefault(new Locale(cases[id][0], cases[id][1]));
            // An explicit broadcast reaches LocalReceiver directly, without waiting for an alarm.
            app().sendBroadcast(new Intent(app(), LocalReceiver.class));
            TestApp.idle();

            Notification notification = notifications().getNotification(id);
            assertTrue(cases[id][2], texts(cases[id][2]).contains(text(notification)));
        }
        // After five broadcasts, the counter stored as "id" must be 5, one past the last id used.
        assertEquals(cases.length, app().getSharedPreferences("NOTIFICATION_ID", Context.MODE_PRIVATE).getInt("id", 0));
    }

    @Test
    public void beforeAndroid12TheAlarmFiresEveryDay() {
        TestApp.start();

        // R is API 30, below Android 12's 31, so boot schedules as on an older device; onSdk
        // restores the real level before the alarm fires.
        TestApp.onSdk(Build.VERSION_CODES.R, () -> BootReceiver.boot(app()));
        shadowOf(alarms()).fireAlarm(theOneAlarm());
        // theOneAlarm must still find a single alarm here, so the first fire must not have used it
        // up, and each fire must add a notification.
        shadowOf(alarms()).fireAlarm(theOneAlarm());
        TestApp.idle();

        assertEquals(2, notifications().getAllNotifications().size());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        TestApp.start();
        long before = System.currentTimeMillis();

        // The implicit boot action must reach the app's receiver through the manifest and schedule
        // again from now.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();

        assertADayFrom(before, theOneAlarm().getTriggerAtMs());
    }

    /**
     * With before = 1,000 ms, the trigger must lie between 86,401,000 ms and the current time plus
     * 86,400,000 ms.
     */
    private static void assertADayFrom(long before, long trigger) {
        assertTrue(trigger >= before + DAY && trigger <= System.currentTimeMillis() + DAY);
    }

    private static ShadowAlarmManager.ScheduledAlarm theOneAlarm() {
        // Any second alarm fails the size check; the one alarm's saved intent must name
        // LocalReceiver.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(LocalReceiver.class.getName(), fired.getComponent().getClassName());
        return scheduled.get(0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification) {
        // A notification without a text extra throws NullPointerException here, which fails the
        // test.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The eight texts in the language, as LocalReceiver holds them. */
    @SuppressWarnings("unchecked")
    private static Set<String> texts(String language) throws ReflectiveOperationException {
        // texts is a static field of LocalReceiver holding a list of maps, each from a language
        // key to one text, so get takes null as its target.
        Field field = LocalReceiver.class.getDeclaredField("texts");
        field.setAccessible(true);
        Set<String> texts = new HashSet<>();
        for (Map<String, String> map : (List<Map<String, String>>) field.get(null)) {
            texts.add(map.get(language));
        }
        // The set drops repeats, so a size of eight means the maps give eight different values for
        // the language.
        assertEquals(8, texts.size());
        return texts;
    }
}
