// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

/** Events of a banner view or of the ads of an AdLoader; every method does nothing by default. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdSwipeGestureClicked() {
    }
}
