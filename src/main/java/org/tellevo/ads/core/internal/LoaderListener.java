package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Loader to manager callbacks: the result of a load, then the events of the loaded ad, which
 * onAdEvent turns into the calls below.
 */
public interface LoaderListener<T extends BaseAd> extends AdEventListener {

    void onAdLoaded(T ad);

    void onAdLoadFailed(AdsError error);

    void onAdDisplayed();

    void onAdDisplayFailed(AdsError error);

    void onAdImpression();

    void onAdClicked();

    void onAdHidden();

    void onAdUserRewarded();

    @Override
    default void onAdEvent(AdEventType type) {
        switch (type) {
            case DISPLAYED:
                onAdDisplayed();
                break;
            case IMPRESSION:
                onAdImpression();
                break;
            case CLICK:
                onAdClicked();
                break;
            case HIDDEN:
                onAdHidden();
                break;
            case REWARD_EARNED:
                onAdUserRewarded();
                break;
            case DISPLAY_FAILED:
                onAdDisplayFailed(type.getError());
                break;
        }
    }
}
