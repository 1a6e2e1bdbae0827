package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Result of one native load (a LoadedNativeAd, or the error), then the events of the loaded ad.
 */
public interface AdLoadListener {

    void onAdLoaded(Object ad);

    void onAdLoadFailed(AdsError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
