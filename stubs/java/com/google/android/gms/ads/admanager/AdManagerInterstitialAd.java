// Stand-in for Google Mobile Ads (not the real SDK). Load, show and the user's click()/close()
// work as FullScreenAd describes.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;

public final class AdManagerInterstitialAd extends FullScreenAd {

    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        deliver(new AdManagerInterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
