// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {
    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {

        void onAdError(AdErrorEvent adErrorEvent);
    }
}
