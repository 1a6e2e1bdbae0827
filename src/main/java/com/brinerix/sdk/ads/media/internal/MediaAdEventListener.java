package com.brinerix.sdk.ads.media.internal;

/**
 * Receives every raw event of the video ad SDK (an IMA AdEvent), after the SDK's own handling.
 */
public interface MediaAdEventListener {

    void onAdEvent(Object adEvent);
}
