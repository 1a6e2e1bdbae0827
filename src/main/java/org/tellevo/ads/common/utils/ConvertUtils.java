/*
 * Converts a JSON object into a map of its top-level entries.
 */
package org.tellevo.ads.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * The object's top-level members as a map; an empty map for null.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        // A HashMap, so key order is not kept.
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values stay as opt returns them: nested objects and arrays remain JSON types, and a
            // JSON null stays JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
