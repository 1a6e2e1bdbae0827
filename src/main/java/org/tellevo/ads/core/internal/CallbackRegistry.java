package org.tellevo.ads.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide event listeners of the site ads being shown, keyed by the ad unit id that
 * AdsActivity receives in its intent.
 */
public final class CallbackRegistry {

    private static final Map<String, AdEventListener> listeners = new ConcurrentHashMap<>();

    private CallbackRegistry() {
    }

    public static void put(String adUnitId, AdEventListener listener) {
        listeners.put(adUnitId, listener);
    }

    public static AdEventListener get(String adUnitId) {
        return listeners.get(adUnitId);
    }

    public static void remove(String adUnitId) {
        listeners.remove(adUnitId);
    }
}
