package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Result of one Google load: the wrapper of the loaded ad, or the error.
 */
public interface GoogleAdLoadListener<T extends BaseAd> {

    void onAdLoadSuccess(T ad);

    void onAdLoadFailure(AdsError error);
}
