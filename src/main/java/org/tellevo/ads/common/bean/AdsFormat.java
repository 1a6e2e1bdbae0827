package org.tellevo.ads.common.bean;

/**
 * Ad formats. The type number is what the server sends and receives (bid request and bid
 * "type"); the label is what events carry.
 */
public enum AdsFormat {

    BANNER("Banner", 1),
    INTERSTITIAL("Interstitial", 2),
    REWARDED("Rewarded", 3),
    REWARDED_INTERSTITIAL("RewardedInterstitial", 4),
    APP_OPEN("AppOpen", 5),
    NATIVE("Native", 6),
    IN_STREAM("InStream", 7),
    INTERSTITIAL_H5("InterstitialH5", 8),
    REWARDED_H5("RewardedH5", 9);

    private final String label;

    private final int type;

    AdsFormat(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    /**
     * Null for null or an unknown label.
     */
    public static AdsFormat formatFromName(String name) {
        for (AdsFormat format : values()) {
            if (format.label.equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Null for an unknown type, 0 included.
     */
    public static AdsFormat formatFromType(int type) {
        for (AdsFormat format : values()) {
            if (format.type == type) {
                return format;
            }
        }
        return null;
    }
}
