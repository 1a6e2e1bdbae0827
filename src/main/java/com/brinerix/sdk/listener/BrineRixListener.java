package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Show-time events of a full-screen ad.
 */
public interface BrineRixListener {

    void onAdDisplayed();

    void onAdDisplayFailed(AdsError error);

    void onAdImpression();

    void onAdClicked();

    void onAdHidden();
}
