package org.tellevo.ads.core.internal;

/**
 * Receives the show-time events of a loaded ad or channel.
 */
public interface AdEventListener {

    void onAdEvent(AdEventType type);
}
