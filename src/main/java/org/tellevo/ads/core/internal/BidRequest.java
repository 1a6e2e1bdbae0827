/*
 * Turns a BidRequestBuilder into the JSON body only when toJson is called, reading the builder's
 * slot fields, request info, privacy data and extension at that moment. Anything the BidProcessors
 * fill before the call is therefore included.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of POST /app/rtb:
 * {"adunit_id", "type", "w", "h", "app": {"id", "name", "ver", "bundle"},
 * "regs": {"coppa"}, "ext": {...}}.
 * Null fields are left out.
 */
public class BidRequest extends BaseBean {

    private final BidRequestBuilder builder;

    public BidRequest(BidRequestBuilder builder) {
        this.builder = builder;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            BidRequestInfo info = builder.getRequestInfo();
            putOptional(json, "adunit_id", builder.adUnitId);
            json.put("type", builder.adType);
            json.put("w", builder.width);
            json.put("h", builder.height);

            JSONObject app = new JSONObject();
            putOptional(app, "id", info.appId);
            putOptional(app, "name", info.appName);
            putOptional(app, "ver", info.appVersion);
            putOptional(app, "bundle", info.appPackageName);
            json.put("app", app);

            // "regs" is always sent, with coppa taken from the privacy data.
            json.put("regs", new JSONObject().put("coppa", builder.getPrivacyData().coppa));
            json.put("ext", builder.getExtension().toJson());
        } catch (JSONException ignored) {
        }
        // A JSONException stops filling, and the partly built object is still returned as text.
        return json.toString();
    }
}
