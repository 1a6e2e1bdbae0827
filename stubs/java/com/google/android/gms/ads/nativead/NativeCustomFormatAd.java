// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads.nativead;

/** A custom format native ad: named text assets (see AdLoader for what the stand-in serves). */
public interface NativeCustomFormatAd {

    CharSequence getText(String assetName);

    /** Reports the impression, once, to the loader's AdListener. */
    void recordImpression();

    /** Reports a click on the asset (onAdClicked, then onAdOpened) to the loader's AdListener. */
    void performClick(String assetName);

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
    }
}
