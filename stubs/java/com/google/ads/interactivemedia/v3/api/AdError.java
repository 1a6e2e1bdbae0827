// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

/** Why an ad request or an ad failed. */
public final class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
