package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "ext" object of a bid request or of a bid: free key/value pairs.
 */
public class BidExtension extends BaseBean {

    private final Map<String, Object> params = new HashMap<>();

    /**
     * Copies every key of ext; null adds nothing.
     */
    public void parse(JSONObject ext) {
        if (ext == null) {
            return;
        }
        Iterator<String> keys = ext.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, ext.opt(key));
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * A null map adds nothing (callers without extra targeting pass null).
     */
    public void putAll(Map<String, Object> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    public JSONObject toJson() {
        return new JSONObject(params);
    }
}
