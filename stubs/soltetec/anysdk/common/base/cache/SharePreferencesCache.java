// Stand-in for the channel framework's SharePreferencesCache (outside framework, not served by any registry).
package soltetec.anysdk.common.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backed by the SharedPreferences file PREFS_NAME. The static methods use the file opened by the
 * most recent constructor call and do nothing before one.
 */
public class SharePreferencesCache {
    public static final String PREFS_NAME = "any_sdk_cache";

    private static SharedPreferences sPreferences;

    public SharePreferencesCache(Context context) {
        sPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void clear() {
        if (sPreferences != null) {
            sPreferences.edit().clear().apply();
        }
    }

    public static void putString(String key, String value) {
        if (sPreferences != null) {
            sPreferences.edit().putString(key, value).apply();
        }
    }
}
