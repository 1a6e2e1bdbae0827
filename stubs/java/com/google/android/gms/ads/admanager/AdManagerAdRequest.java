// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

/** An ad request. Its custom targeting is one live Bundle, so values put into it after build() go out with the load. */
public final class AdManagerAdRequest {

    private final Bundle customTargeting = new Bundle();

    private AdManagerAdRequest() {
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
