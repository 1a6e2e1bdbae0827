// Stand-in for Google Play services (not the real SDK).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** The device's advertising id: the stand-in makes one random id per process, with ad tracking not limited. */
public final class AdvertisingIdClient {

    private static final Info INFO = new Info(UUID.randomUUID().toString(), false);

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
