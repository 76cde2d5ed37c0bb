// Stand-in for the 8U channel SDK's splash Activity (outside SDK, not served by any registry).
package com.dralevex.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Channel splash: shows a plain view in getBackgroundColor(), then calls onSplashStop(). Both are
 * meant to be overridden by the game's splash.
 */
public class MultiSplashActivity extends Activity {

    private static final String TAG = "MultiSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splashView = new View(this);
        splashView.setBackgroundColor(getBackgroundColor());
        setContentView(splashView);
        onSplashStop();
    }

    /**
     * Called once the channel splash is over.
     */
    public void onSplashStop() {
        Log.i(TAG, "onSplashStop");
    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
