// Stand-in for the channel framework's AnyHashMap parameter map (outside framework, not served by any registry).
package soltetec.anysdk.common.base.utils;

import java.util.HashMap;

public class AnyHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * The value for key as text, or null when the key is absent or maps to null.
     */
    public String getString(Object key) {
        V value = get(key);
        return value == null ? null : String.valueOf(value);
    }
}
