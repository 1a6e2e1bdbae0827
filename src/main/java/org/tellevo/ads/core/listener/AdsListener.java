package org.tellevo.ads.core.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Receives load, display and interaction events for an ad. Only the two failure callbacks carry
 * data, an AdsError describing the cause.
 */
public interface AdsListener {

    /**
     * Callback that is triggered when the ad request succeeded.
     */
    void onAdLoaded();

    /**
     * Callback that is triggered when an ad displayed.
     */
    void onAdDisplayed();

    /**
     * Callback that is triggered when the currently displayed ad gets hidden.
     */
    void onAdHidden();

    /**
     * Callback that is triggered when the ad is clicked.
     */
    void onAdClicked();

    /**
     * Callback that is triggered when the user should be rewarded for interacting with the ad.
     */
    void onAdUserRewarded();

    /**
     * Callback that is triggered when an ad request failed to load.
     */
    void onAdLoadFailed(AdsError error);

    /**
     * Callback that is triggered when an ad fails to be displayed.
     */
    void onAdDisplayFailed(AdsError error);

    /**
     * Callback that is triggered when an impression for this ad is registered.
     */
    void onAdImpression();
}
