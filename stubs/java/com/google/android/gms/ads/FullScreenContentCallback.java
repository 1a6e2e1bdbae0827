// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

/** Events of a shown full-screen ad; every method does nothing by default. */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
