/*
 * Holds an ordered set of request parameters built through Builder. Values go into a
 * LinkedHashMap, so toString and toJson follow insertion order. toString writes them as
 * "k=v&k2=v2" with no encoding, and toJson writes them as a JSON object.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {


    private final Map params;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Each pair gets a leading '&'. For a=1 and b=x the builder holds "&a=1&b=x", and the
        // first character is then removed, giving "a=1&b=x". A null value prints as "null".
        StringBuilder baseResultString = new StringBuilder();
        for (String key : (Set<String>) getKeys()) {
            Object value = getParam(key);
            baseResultString.append("&");
            baseResultString.append(key);
            baseResultString.append("=");
            baseResultString.append(value);
        }

        // The guard keeps an empty map from calling deleteCharAt on an empty builder.
        if (baseResultString.length() > 0) {
            baseResultString.deleteCharAt(0);
        }
        return baseResultString.toString();
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public String toJson() {
        return new JSONObject(params).toString();
    }

    private RequestParams(Builder builder) {
        // This is the builder's own map, not a copy, so entries added to the builder after build()
        // also show up here.
        params = builder.params;
    }

    public Set getKeys() {
        return params.keySet();
    }


    public static class Builder {
        private final Map params = new LinkedHashMap();

        private Builder() {
        }

        public Builder addInt(String key, int value) {
            return put(key, Integer.toString(value));
        }

        public Builder addBoolean(String key, boolean value) {
            return put(key, Boolean.toString(value));
        }

        public Builder addCharSequence(String key, CharSequence value) {
            return put(key, value);
        }

        public Builder putAll(Map _params) {
            // A null map is ignored. Each key is cast to String, so a map with other key types
            // throws ClassCastException.
            if (_params == null) {
                return this;
            }
            Iterator iterator = _params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry kv = (Map.Entry) iterator.next();
                put((String) kv.getKey(), kv.getValue());
            }
            return this;
        }

        public Builder addJson(JSONObject json) {
            if (json == null) {
                return this;
            }
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // A key whose value cannot be read is skipped, and the rest of the object is
                    // still copied.
                    put(key, json.get(key));
                } catch (JSONException ignored) {
                }
            }
            return this;
        }

        private Builder put(String key, Object value) {
            // Null or empty keys are dropped silently. A repeated key replaces the value but keeps
            // the key's first position in the order.
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }

}
