// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/** One request for ads: the ad tag and how the ad will play. */
public final class AdsRequest {
    private String adTagUrl;
    private boolean adWillPlayMuted;
    private ContentProgressProvider contentProgressProvider;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdWillPlayMuted(boolean adWillPlayMuted) {
        this.adWillPlayMuted = adWillPlayMuted;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }

    @Override
    public String toString() {
        return "AdsRequest[adTagUrl=" + adTagUrl + ", adWillPlayMuted=" + adWillPlayMuted
                + ", contentProgressProvider=" + contentProgressProvider + "]";
    }
}
