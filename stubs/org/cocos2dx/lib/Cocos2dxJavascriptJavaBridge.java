// Stand-in for the Cocos2d-x JavaScript bridge (the host's JS engine, not rebuilt): each script is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.i("JS", script);
        return 0;
    }
}
