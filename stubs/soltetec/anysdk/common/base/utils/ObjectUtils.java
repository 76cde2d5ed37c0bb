// Stand-in for the channel framework's ObjectUtils conversions (outside framework, not served by any registry).
package soltetec.anysdk.common.base.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * Copies the top-level entries of json into a new map; a null json gives an empty map.
     */
    public static HashMap<String, Object> jsonToHashMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
