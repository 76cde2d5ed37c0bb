// Stand-in for the channel framework's LogUtils logger (outside framework, not served by any registry).
package soltetec.anysdk.common.base.utils;

import android.util.Log;

public final class LogUtils {
    public static final String DEFAULT_TAG = "AnySDK";

    private LogUtils() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug_d(String msg) {
        debug_d(DEFAULT_TAG, msg);
    }

    public static void debug_d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
