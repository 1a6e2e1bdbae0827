package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Result of one channel request: the loaded ad, or the error.
 */
public interface AdLoadCallback {

    void onAdLoaded(BaseAd ad);

    void onAdLoadFailed(AdsError error);
}
