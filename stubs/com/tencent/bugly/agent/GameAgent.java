// Stand-in for Bugly's game-engine GameAgent bridge (shipped with the engine plugin, not in the Bugly jar or any registry).
package com.tencent.bugly.agent;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.HashMap;

public class GameAgent {
    private static final int LOG_ERROR = 1;
    private static final int LOG_WARNING = 2;
    private static final int LOG_INFO = 3;
    private static final int LOG_DEBUG = 4;
    private static final int LOG_VERBOSE = 5;

    /**
     * The Activity behind the current Cocos2dxGLSurfaceView's context, or null.
     */
    public static Activity getCocosActivity() {
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Posts the exception to Bugly; with quit set, the Cocos activity is then finished.
     */
    public static void postException(int category, String name, String reason, String stackTrace, boolean quit) {
        try {
            CrashReport.postException(category, name, reason, stackTrace, new HashMap<String, String>());
        } finally {
            if (quit) {
                final Activity activity = getCocosActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Level 1 error, 2 warning, 3 info, 4 debug, 5 verbose; any other level is not logged.
     */
    public static void setLog(int level, String tag, String msg) {
        switch (level) {
            case LOG_ERROR:
                Log.e(tag, String.valueOf(msg));
                break;
            case LOG_WARNING:
                Log.w(tag, String.valueOf(msg));
                break;
            case LOG_INFO:
                Log.i(tag, String.valueOf(msg));
                break;
            case LOG_DEBUG:
                Log.d(tag, String.valueOf(msg));
                break;
            case LOG_VERBOSE:
                Log.v(tag, String.valueOf(msg));
                break;
            default:
                break;
        }
    }
}
