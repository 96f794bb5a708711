/*
 * Holds the Firebase Analytics instance and starts the consent flow from Remote Config. init must
 * run first: it stores the activity and the analytics instance, without which getCmpData hands
 * CMPUtils a null activity and the status and event calls do nothing. getCmpData fetches a JSON
 * value of thresholds, falls back to built-in values when parsing or the fetch fails, and passes
 * them to CMPUtils.setIsOpen. CMPUtils in turn reports the consent string back through
 * setCMPStatus and may log events here.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseHelper {
    private static final String TAG = "FIREBASE_HELPER_TAG"; // debug Tag

    private static FirebaseHelper instance;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    private Activity activity;

    /**
     * Used as they are when the remote value is empty; the error fallbacks set phase1 to 3 rather
     * than 2.
     */
    private double phase1 = 2;
    private double phase2 = 7;
    private double phase3 = 7;
    private boolean reset_switch_1 = true;
    private boolean reset_switch_2 = true;
    private boolean cmp_switch = true;

    public static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }

        return instance;
    }

    /**
     * Also initializes CMPUtils with the stored activity, so init must already have run.
     */
    public void getCmpData() {
        CMPUtils.getInstance().init(activity);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();

        // A 60-second minimum fetch interval means calls within a minute of a fetch get cached
        // values.
        firebaseRemoteConfig.setConfigSettingsAsync( configSettings ) ;

        try {
            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener() {

                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                boolean updated = (boolean) task.getResult();
                                Log.d(TAG, "Config params updated: " + updated);

                                firebaseRemoteConfig.activate();

                                // 打印 remote config
                                String yandex = firebaseRemoteConfig.getString("yandex");
                                Log.d(TAG, "remote config yandex: " + yandex);

                                // 打印语言
                                String lang = Locale.getDefault().getLanguage();
                                Log.d(TAG, "language is " + lang);

                                // Expected shape:
                                // {"phase1_switch":true,"phase1":2,"phase2_switch":true,"phase2":7,"phase3":7}.
                                // A missing or mistyped key throws and replaces all five fields
                                // with the fallback, including any read before it. An empty value
                                // leaves the fields unchanged.
                                String cmp_firebase = firebaseRemoteConfig.getString("cmp_android_reset_new");

                                if (!"".equals(cmp_firebase) && cmp_firebase != null) {
                                    try {
                                        JSONObject json = new JSONObject(cmp_firebase);
                                        Log.d(TAG, "cmp_android is-- " + json);
                                        reset_switch_1 = json.getBoolean("phase1_switch");
                                        phase1 = json.getDouble("phase1");
                                        reset_switch_2 = json.getBoolean("phase2_switch");
                                        phase2 = json.getDouble("phase2");
                                        phase3 = json.getDouble("phase3");
                                    } catch (JSONException err) {
                                        reset_switch_1 = true;
                                        phase1 = 3;
                                        reset_switch_2 = true;
                                        phase2 = 7;
                                        phase3 = 7;
                                    }
                                }

                                // With no executor given, the Task listener runs on the main
                                // thread, so setIsOpen and the handler work it triggers start
                                // there.
                                CMPUtils.getInstance().setIsOpen(reset_switch_1, reset_switch_2,
                                        phase1, phase2, phase3);
                                // reset clears the fetched and activated config and the settings,
                                // so the next getCmpData starts from an empty state.
                                firebaseRemoteConfig.reset();
                            } else {
                                // A failed fetch uses the same fallback as a JSON error, and the
                                // consent flow still runs.
                                reset_switch_1 = true;
                                phase1 = 3;
                                reset_switch_2 = true;
                                phase2 = 7;
                                phase3 = 7;
                                CMPUtils.getInstance().setIsOpen(reset_switch_1, reset_switch_2,
                                        phase1, phase2, phase3);
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing until init has created the analytics instance.
     */
    public void setCMPStatus(String tcString) {
        if (null != firebaseAnalytics) {
            Log.i(TAG, "setCMPStatus: " + tcString);
            firebaseAnalytics.setUserProperty("cmp_status", tcString);
        }
    }

    public void init(Activity context) {
        activity = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Sends the event with an empty parameter bundle; it is skipped before init.
     */
    public void logEvent(String eventName) {
        Bundle bundle = new Bundle();
        if (null != firebaseAnalytics) {
            Log.i(TAG, "logEvent: " + eventName);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public void logEvent(String eventName, Bundle bundle) {
        if (null != firebaseAnalytics) {
            Log.i(TAG, "logEvent params: " + eventName + ", " + bundle);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Views can be added only on the UI thread, so the button is created there and fills the
     * screen width on top of the current content.
     */
    public void crash() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button crashButton = new Button(activity);
                crashButton.setText("Crash!");
                crashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        throw new RuntimeException("Test Crash"); // Force a crash
                    }
                });
                activity.addContentView(crashButton, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }
}
