// Stand-in for the Cocos engine's activity (the engine is not rebuilt here): a plain Activity that
// hands itself to CocosHelper when it is created.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.setActivity(this);
    }
}
