package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Loader to manager callbacks: the result of a load, then the events of the loaded ad.
 */
public interface AdsListener2<T extends BaseAd> {

    void onAdLoaded(T ad);

    void onAdLoadFailed(AdsError error);

    void onAdDisplayed();

    void onAdDisplayFailed(AdsError error);

    void onAdImpression();

    void onAdClicked();

    void onAdHidden();

    void onAdUserRewarded();
}
