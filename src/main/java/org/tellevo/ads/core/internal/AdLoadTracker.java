package org.tellevo.ads.core.internal;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google ad unit ids holding a loaded full-screen ad, from load until the ad is dismissed, fails
 * to show or is destroyed.
 */
public final class AdLoadTracker {

    private static final AdLoadTracker INSTANCE = new AdLoadTracker();

    private final Set<String> loadedAdUnitIds = ConcurrentHashMap.newKeySet();

    private AdLoadTracker() {
    }

    public static AdLoadTracker getInstance() {
        return INSTANCE;
    }

    public void add(String adUnitId) {
        loadedAdUnitIds.add(adUnitId);
    }

    public void remove(String adUnitId) {
        loadedAdUnitIds.remove(adUnitId);
    }
}
