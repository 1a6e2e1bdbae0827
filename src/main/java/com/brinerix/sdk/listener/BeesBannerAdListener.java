package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Load and show-time events of a banner ad.
 */
public interface BeesBannerAdListener {

    void onAdLoaded();

    void onAdLoadFailed(AdsError error);

    void onAdDisplayed();

    void onAdDisplayFailed(AdsError error);

    void onAdClicked();
}
