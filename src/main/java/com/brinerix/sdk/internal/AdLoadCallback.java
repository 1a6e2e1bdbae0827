package com.brinerix.sdk.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Result of one load: the loaded ad, or the error.
 */
public interface AdLoadCallback<T> {

    void onAdLoaded(T ad);

    void onAdLoadFailed(AdsError error);
}
