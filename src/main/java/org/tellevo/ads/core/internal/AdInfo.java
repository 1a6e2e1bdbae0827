/*
 * Holds one ad unit read from the remote config; AdsConfig.AdUnits builds one per "adUnits" entry
 * through fromJson, passing the entry's key. Every field is read once in the constructor and never
 * changes; missing strings become empty strings through optString.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

/**
 * One configured ad unit: {"adUnitId" (its Google ad unit id), "format" (an AdsFormat label),
 * "id", "code" (its site ad), "price", "currency"}.
 */
public class AdInfo {

    /**
     * The key the unit was listed under in "adUnits"; here it is only used by toString.
     */
    private final String key;
    private final String adUnitId;
    private final AdsFormat format;
    private final String id;
    private final String code;
    private final float price;
    private final String currency;

    private AdInfo(String key, JSONObject json) {
        this.key = key;
        this.adUnitId = json.optString("adUnitId");
        this.format = AdsFormat.formatFromName(json.optString("format"));
        this.id = json.optString("id");
        this.code = json.optString("code");
        // optDouble gives 0 when "price" is absent or not a number; the float cast can round, so
        // 0.1234567891 becomes about 0.12345679.
        this.price = (float) json.optDouble("price", 0);
        // Only an absent "currency" falls back to "USD".
        this.currency = json.optString("currency", "USD");
    }

    static AdInfo fromJson(String key, JSONObject json) {
        return new AdInfo(key, json);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdsFormat getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "AdInfo{key='" + key + "', adUnitId='" + adUnitId + "', format=" + format + ", id='" + id
                + "', code='" + code + "', price=" + price + ", currency='" + currency + "'}";
    }
}
