package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of POST /app/rtb: {"code": 0, "msg": "...", "bid": {...}}. A non-zero code, or a body
 * that is not JSON, is an error; a success without "bid" is no bid.
 */
public class AdResponse {

    private final JSONObject json;

    public AdResponse(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            parsed = null;
        }
        this.json = parsed;
    }

    public boolean isError() {
        return json == null || json.optInt("code", -1) != 0;
    }

    public AdBid getBid() {
        return json == null ? null : AdBid.fromJson(json.optJSONObject("bid"));
    }
}
