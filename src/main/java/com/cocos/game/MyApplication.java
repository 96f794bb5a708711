/*
 * Application class that stores itself in a static field before starting AppsFlyer, so
 * getInstance() already answers when that init runs.
 */
package com.cocos.game;

import android.app.Application;

/**
 * Keeps itself for getInstance(), which IAPHelper hands to AppsFlyer, and starts AppsFlyer.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppsFlyerHelper.getInstance().init(this);
    }
}
