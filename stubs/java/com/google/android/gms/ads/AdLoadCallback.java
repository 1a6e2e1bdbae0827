// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

/** Result of a full-screen ad load: exactly one of the two methods is called, on the main thread. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
