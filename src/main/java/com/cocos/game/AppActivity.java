/*
 * Game activity that ties the app's helpers to the Android lifecycle. After the base class has
 * created, AppHelper, FirebaseHelper, GameAnalyticsHelper and IAPHelper are initialized in that
 * order with this activity. Pause and resume go to AppHelper and then MaxHelper, and activity
 * results go only to AppHelper.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The game's activity. It starts the helpers with itself and hands the lifecycle and the
 * activity results on to them.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.getInstance().init(this);
        FirebaseHelper.getInstance().init(this);
        GameAnalyticsHelper.getInstance().init(this);
        IAPHelper.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.getInstance().onPause();
        MaxHelper.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.getInstance().onResume();
        MaxHelper.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AlbumTest drives request codes 1000 and 1001 through here to reach the album picker.
        AppHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
