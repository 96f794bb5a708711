package com.cocos.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import c1.c_2;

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
     * version is passed before the c_2.o call.
     */
    public void init(Activity context) {
        activity = context;
        PackageManager manager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            c_2.l(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            c_2.l("1.0.0");
        }
        c_2.o(activity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }

    public void logEvent(String event) {
        c_2.f(event);
    }
}
