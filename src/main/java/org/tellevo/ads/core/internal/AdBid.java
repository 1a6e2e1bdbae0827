/*
 * Parses one bid object from a JSON response and exposes its values through getters. fromJson
 * reads the id, seat, type, price, markup, size and expiry, and derives the format from the
 * numeric type. It also parses an optional "ext" object into a BidExtension and flattens an
 * optional "targeting" object into a string map, keeping the raw JSON as well.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class AdBid {

    private JSONObject json;
    private String rawJson;
    private String bidId;
    private String seat;
    private int type;
    private AdsFormat format;

    private double cpm;
    private String markup;
    private int width;
    private int height;
    private int expiry;
    private BidExtension extension;
    private JSONObject targeting;

    /**
     * Final and filled once by fromJson. getTargetingMap hands out this same instance, so callers
     * see and can change its contents.
     */
    private final Map<String, String> targetingMap = new HashMap<>();

    protected AdBid() {
    }

    /**
     * Returns null for null input. Missing keys fall back to null for id and seat and to 0 for
     * type, cpm, w, h and expiry. markup stays null unless "adm" is present.
     */
    public static AdBid fromJson(JSONObject json) {
        if (json == null)
            return null;

        AdBid bid = new AdBid();
        bid.json = json;
        bid.rawJson = json.toString();
        bid.bidId = json.optString("id", null);
        bid.seat = json.optString("seat", null);
        bid.type = json.optInt("type");
        bid.format = AdsFormat.formatFromType(bid.type);
        bid.cpm = json.optDouble("cpm", 0);
        if (json.has("adm"))
            bid.markup = json.optString("adm");
        bid.width = json.optInt("w");
        bid.height = json.optInt("h");
        bid.expiry = json.optInt("expiry");

        // The extension is created only when the "ext" key exists. An "ext" value that is not an
        // object is passed to parse as null.
        if (json.has("ext")) {
            bid.extension = new BidExtension();
            bid.extension.parse(json.optJSONObject("ext"));
        }

        JSONObject targeting = json.optJSONObject("targeting");
        bid.targeting = targeting;
        if (targeting != null) {
            copyOptStrings(bid.targetingMap, targeting);
        }
        return bid;
    }

    /**
     * Stores every key through optString, so number and boolean values are kept as their string
     * form.
     */
    private static void copyOptStrings(Map targetingMap, JSONObject json) {
        if (json != null && targetingMap != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                targetingMap.put(key, json.optString(key));
            }
        }
    }

    public String getMarkup() {
        return markup;
    }


    public AdsFormat getFormat() {
        return format;
    }


    /**
     * If no "ext" was parsed, the first call creates and stores an empty BidExtension, so the
     * result is never null.
     */
    public BidExtension getExtension() {
        if (extension == null) {
            extension = new BidExtension();
        }
        return extension;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRawJson() {
        return rawJson;
    }

    public double getCpm() {
        return cpm;
    }

    public Map<String, String> getTargetingMap() {
        return targetingMap;
    }

    public JSONObject getTargeting() {
        return targeting;
    }
}
