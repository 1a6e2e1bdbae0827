package org.tellevo.ads.core.internal;

/**
 * Result of one SiteAdsManager.loadAd: the page answered ready, answered not ready, or did not
 * answer in time.
 */
public interface SiteAdCallback {

    String getAdUnitId();

    void onLoaded();

    void onLoadFailed();

    void onTimeout();
}
