// Stand-in for the Cocos engine's script bridge: there is no script engine here, so the script
// that the game would run is logged under this class's name.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("CocosJavascriptJavaBridge", value);
    }
}
