package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Show-time events of a native ad.
 */
public interface BeesNativeAdListener {

    void onAdImpression();

    void onAdClicked();

    void onAdDisplayFailed(AdsError error);
}
