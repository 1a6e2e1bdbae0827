/*
 * Parses the init response into three views (global switches, format settings and ad units) and
 * keeps the raw text beside them. parse is the only way to build one; it rejects blank, non-JSON
 * and "global"-less bodies before the constructor runs. GlobalSettings and AdUnits are always
 * built, reading missing parts as false or empty, while FormatConfig is null when "format" is
 * absent.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * The remote config that GET /app/init answers and SpManager keeps:
 * {"global": {"requestAdServer", "requestGoogle", "requestSite"},
 *  "format": {"interstitialCountdown", "rewardedCountdown", "rewardedInterstitialCountdown",
 *             "orderId", "siteDomain", "siteDomainH5"},
 *  "adUnits": {"<ad unit id>": {see AdInfo}}}.
 */
public class AdsConfig {

    private final String rawJson;
    private final GlobalSettings globalSettings;
    private final FormatConfig formatConfig;
    private final AdUnits adUnits;

    /**
     * Only reached from parse, after "global" has been checked to be an object.
     */
    private AdsConfig(String rawJson, JSONObject json) {
        this.rawJson = rawJson;
        this.globalSettings = new GlobalSettings(json.optJSONObject("global"));
        JSONObject format = json.optJSONObject("format");
        // Callers must null-check getFormatConfig; the other two views are never null.
        this.formatConfig = format == null ? null : new FormatConfig(format);
        this.adUnits = new AdUnits(json.optJSONObject("adUnits"));
    }

    /**
     * Null for blank input, a body that is not JSON or one without "global" (an error body).
     */
    public static AdsConfig parse(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optJSONObject also gives null when "global" is present but not an object, so
            // {"global": true} is rejected as well.
            if (object.optJSONObject("global") == null) {
                return null;
            }
            return new AdsConfig(json, object);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    public FormatConfig getFormatConfig() {
        return formatConfig;
    }

    public AdUnits getAdUnits() {
        return adUnits;
    }

    @Override
    public String toString() {
        // The raw text follows the class name directly, e.g. AdsConfig{"global":{...}}.
        return "AdsConfig" + rawJson;
    }

    public static class GlobalSettings {
        private final boolean requestAdServer;
        private final boolean requestGoogle;
        private final boolean requestSite;

        GlobalSettings(JSONObject json) {
            // A null object or a missing key gives false; optBoolean also reads the strings "true"
            // and "false".
            requestAdServer = json != null && json.optBoolean("requestAdServer");
            requestGoogle = json != null && json.optBoolean("requestGoogle");
            requestSite = json != null && json.optBoolean("requestSite");
        }

        public boolean isRequestAdServer() {
            return requestAdServer;
        }

        public boolean isRequestGoogle() {
            return requestGoogle;
        }

        public boolean isRequestSite() {
            return requestSite;
        }
    }

    /**
     * Countdowns are in seconds.
     */
    public static class FormatConfig {
        private final int interstitialCountdown;
        private final int rewardedCountdown;
        private final int rewardedInterstitialCountdown;
        private final String orderId;
        private final String siteDomain;
        private final String siteDomainH5;

        FormatConfig(JSONObject json) {
            // A missing or non-numeric countdown reads as 0 seconds.
            interstitialCountdown = json.optInt("interstitialCountdown");
            rewardedCountdown = json.optInt("rewardedCountdown");
            rewardedInterstitialCountdown = json.optInt("rewardedInterstitialCountdown");
            // Missing strings read as "".
            orderId = json.optString("orderId");
            siteDomain = json.optString("siteDomain");
            siteDomainH5 = json.optString("siteDomainH5");
        }

        public int getInterstitialCountdown() {
            return interstitialCountdown;
        }

        public int getRewardedCountdown() {
            return rewardedCountdown;
        }

        public int getRewardedInterstitialCountdown() {
            return rewardedInterstitialCountdown;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getSiteDomain() {
            return siteDomain;
        }

        public String getSiteDomainH5() {
            return siteDomainH5;
        }
    }

    /**
     * The configured units, by the ad unit id the app uses.
     */
    public static class AdUnits {
        /**
         * getMap hands out this map itself, not a copy, so changes made through it change the
         * config.
         */
        private final Map<String, AdInfo> map = new HashMap<>();

        AdUnits(JSONObject json) {
            if (json == null) {
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries whose value is not an object are skipped: {"a": {...}, "b": 3} yields
                // only "a".
                JSONObject unit = json.optJSONObject(key);
                if (unit != null) {
                    map.put(key, AdInfo.fromJson(key, unit));
                }
            }
        }

        public Map<String, AdInfo> getMap() {
            return map;
        }
    }
}
