// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (engine Java layer, not served by any registry).
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The game's render view. A plain View here: there is no GL thread, so queued events run on the
 * main looper.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    /**
     * The most recently created view, or null before one exists.
     */
    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable event) {
        mainHandler.post(event);
    }
}
