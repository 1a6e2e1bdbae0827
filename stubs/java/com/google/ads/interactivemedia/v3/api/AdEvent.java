// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

/** One step of an ad's life, sent to the AdsManager's AdEventListeners. */
public final class AdEvent {
    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdEvent[type=" + type + "]";
    }

    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        AD_PROGRESS,
        PAUSED,
        RESUMED,
        TAPPED,
        CLICKED,
        SKIPPED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {

        void onAdEvent(AdEvent adEvent);
    }
}
