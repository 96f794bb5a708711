/*
 * Wraps the AppsFlyer SDK in a lazily created singleton. init registers the key and a conversion
 * listener with the Application, turns on debug logging and starts tracking. logEvent then sends
 * named events with no values. init must come first, because logEvent passes the stored app, which
 * is null until then.
 */
package com.cocos.game;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerHelper {
    private final String TAG = "APPS_FLYER_HELPER_TAG";
    private Application app = null;
    private final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";

    private static AppsFlyerHelper instance = null;

    static public AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    public void init(Application application) {
        this.app = application;

        // All four callbacks are empty, so any attribution or conversion data delivered to them is
        // discarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) { }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, application);
        AppsFlyerLib.getInstance().setDebugLog(true);
        // start runs after init, using the same Application that logEvent later passes.
        AppsFlyerLib.getInstance().start(app);
    }

    public void logEvent(String eventName) {
        AppsFlyerLib.getInstance().logEvent(app, eventName, null);
    }
}
