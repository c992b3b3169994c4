/*
 * Android launch activity: it publishes itself in a static field and then hands itself to the IM
 * singleton once the engine's activity setup has run.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.IM.IMManager;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The program's start. IMManager asks permissions of _context.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
        IMManager.getInstance().init(this);
    }
}
