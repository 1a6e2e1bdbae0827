package com.brinerix.sdk;

import android.content.Context;

import org.tellevo.ads.common.utils.SpManager;

/**
 * 隐私设置. Stored for the next SDK start; call before BeesSdk.initialize.
 */
public final class BeesPrivacySettings {

    private BeesPrivacySettings() {
    }

    /**
     * GDPR: whether the user gave consent.
     */
    public static void setHasUserConsent(Context context, boolean hasUserConsent) {
        SpManager.getInstance(context).setPrivacyGDPR(hasUserConsent);
    }

    /**
     * CCPA: whether the user opted out of the sale of personal data.
     */
    public static void setDoNotSell(Context context, boolean doNotSell) {
        SpManager.getInstance(context).setPrivacyCCPA(doNotSell);
    }

    /**
     * COPPA: whether the user is a child or under the age of consent.
     */
    public static void setIsAgeRestrictedUser(Context context, boolean isAgeRestrictedUser) {
        SpManager.getInstance(context).setPrivacyCOPPA(isAgeRestrictedUser);
    }

    /**
     * The highest ad content rating, one of Google's RequestConfiguration.MAX_AD_CONTENT_RATING_*.
     */
    public static void setMaxAdContentRating(Context context, String maxAdContentRating) {
        SpManager.getInstance(context).setMaxAdContentRating(maxAdContentRating);
    }
}
