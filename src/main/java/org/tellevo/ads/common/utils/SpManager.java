/*
 * Reads and writes the SDK's settings in one private SharedPreferences file: the stored
 * configuration JSON, the user agent, the android id, the privacy flags and the ad content rating.
 * getInstance keeps one instance per application context and replaces it when a different
 * application context arrives. Every write uses apply, which updates the in-memory values at once
 * and saves to disk in the background, so a read right after a write sees the new value. The isSet
 * methods tell a stored false apart from a key never written, because the getters fall back to a
 * default when the key is absent.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values. A privacy flag counts as set once it has been written.
 */
public class SpManager {

    private static final String SP_NAME = "wgt_ads_sdk";
    private static final String KEY_ADS_CONFIGURATION = "ads_configuration";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_PRIVACY_GDPR = "privacy_gdpr";
    private static final String KEY_PRIVACY_CCPA = "privacy_ccpa";
    private static final String KEY_PRIVACY_COPPA = "privacy_coppa";
    private static final String KEY_PERSONALIZED_AD = "personalized_ad";
    private static final String KEY_MAX_AD_CONTENT_RATING = "max_ad_content_rating";

    /**
     * Volatile for the double-checked locking in getInstance; without it another thread could see
     * a reference to a partly built manager.
     */
    private static volatile SpManager instance;

    private final Context appContext;

    private final SharedPreferences sp;

    private SpManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SpManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        SpManager manager = instance;
        // Contexts are compared by reference. The check is repeated inside the lock, so two
        // threads racing with the same context build only one manager.
        if (manager == null || manager.appContext != appContext) {
            synchronized (SpManager.class) {
                manager = instance;
                if (manager == null || manager.appContext != appContext) {
                    manager = new SpManager(appContext);
                    instance = manager;
                }
            }
        }
        return manager;
    }

    public String getAdsConfiguration() {
        // "" when nothing has been saved, so callers must treat empty as no stored configuration.
        return sp.getString(KEY_ADS_CONFIGURATION, "");
    }

    public void saveAdsConfiguration(String json) {
        sp.edit().putString(KEY_ADS_CONFIGURATION, json).apply();
    }

    public String getUserAgent() {
        return sp.getString(KEY_USER_AGENT, "");
    }

    public void saveUserAgent(String userAgent) {
        sp.edit().putString(KEY_USER_AGENT, userAgent).apply();
    }

    public String getAndroidId() {
        return sp.getString(KEY_ANDROID_ID, "");
    }

    public void saveAndroidId(String androidId) {
        sp.edit().putString(KEY_ANDROID_ID, androidId).apply();
    }

    /**
     * true means the user gave consent.
     */
    public boolean isPrivacyGDPRSet() {
        // Reports whether the flag was ever written, not its value. getPrivacyGDPR gives the
        // value, and a stored false from it means the user refused consent.
        return sp.contains(KEY_PRIVACY_GDPR);
    }

    public boolean getPrivacyGDPR() {
        // Returns false both when the user refused and when nothing was stored; check
        // isPrivacyGDPRSet to tell the two apart.
        return sp.getBoolean(KEY_PRIVACY_GDPR, false);
    }

    public void setPrivacyGDPR(boolean hasUserConsent) {
        sp.edit().putBoolean(KEY_PRIVACY_GDPR, hasUserConsent).apply();
    }

    /**
     * true means do not sell.
     */
    public boolean isPrivacyCCPASet() {
        return sp.contains(KEY_PRIVACY_CCPA);
    }

    public boolean getPrivacyCCPA() {
        // Like the other flags, false both when stored as false and when never written.
        return sp.getBoolean(KEY_PRIVACY_CCPA, false);
    }

    public void setPrivacyCCPA(boolean doNotSell) {
        sp.edit().putBoolean(KEY_PRIVACY_CCPA, doNotSell).apply();
    }

    /**
     * true means the user is age restricted.
     */
    public boolean isPrivacyCOPPASet() {
        return sp.contains(KEY_PRIVACY_COPPA);
    }

    public boolean getPrivacyCOPPA() {
        return sp.getBoolean(KEY_PRIVACY_COPPA, false);
    }

    public void setPrivacyCOPPA(boolean isAgeRestrictedUser) {
        sp.edit().putBoolean(KEY_PRIVACY_COPPA, isAgeRestrictedUser).apply();
    }

    public boolean isPersonalizedAdSet() {
        return sp.contains(KEY_PERSONALIZED_AD);
    }

    public boolean getPersonalizedAd() {
        // Defaults to true, so ads count as personalized until a false value is stored.
        return sp.getBoolean(KEY_PERSONALIZED_AD, true);
    }

    /**
     * "" when unset, which leaves the rating unspecified.
     */
    public String getMaxAdContentRating() {
        return sp.getString(KEY_MAX_AD_CONTENT_RATING, "");
    }

    public void setMaxAdContentRating(String rating) {
        // Saving null removes the key through SharedPreferences, after which the getter returns ""
        // again.
        sp.edit().putString(KEY_MAX_AD_CONTENT_RATING, rating).apply();
    }
}
