/*
 * Singleton wrapper that sets the GameAnalytics build version from the package's version name,
 * initializes the SDK with the activity, and then forwards events.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsHelper {
    private static GameAnalyticsHelper instance;
    private Activity activity;
    public static GameAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new GameAnalyticsHelper();
        }

        return instance;
    }

    /**
     * If the package info cannot be read, "1.0.0" is passed instead of the version name. The
     * version is passed before the SDK is initialized.
     */
    public void init(Activity context) {
        activity = context;
        PackageManager manager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            GameAnalytics.configureBuild(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GameAnalytics.configureBuild("1.0.0");
        }
        GameAnalytics.initialize(activity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }

    /**
     * Sends the string as a GameAnalytics design event; init must already have run.
     */
    public void logEvent(String event) {
        GameAnalytics.addDesignEvent(event);
    }
}
