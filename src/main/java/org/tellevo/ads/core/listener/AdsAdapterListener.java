/*
 * Implements every AdsListener callback as an empty method, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package org.tellevo.ads.core.listener;

import org.tellevo.ads.common.error.AdsError;

public class AdsAdapterListener implements AdsListener {

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdDisplayed() {

    }

    @Override
    public void onAdHidden() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdUserRewarded() {

    }

    @Override
    public void onAdLoadFailed(AdsError error) {

    }

    @Override
    public void onAdDisplayFailed(AdsError error) {

    }

    @Override
    public void onAdImpression() {

    }
}
