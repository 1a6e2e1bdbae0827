// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK-wide settings. The stand-in needs no start-up and plays no sound, so initialize,
 * disableMediationAdapterInitialization and setAppMuted change nothing; ads load without them.
 */
public final class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void disableMediationAdapterInitialization(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }
}
