/*
 * Full-screen loader for Ad Manager interstitials. doLoad passes the prepared request to
 * AdManagerInterstitialAd.load with the application context and the ad unit id. It reports a
 * GoogleInterstitialAdWrapper to the listener on success, or a Google AdsError built from the
 * failure message.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.GoogleInterstitialAdWrapper;

/**
 * @see BannerLoader
 */
public final class InterstitialLoader extends FullScreenAdLoader {
    public InterstitialLoader(Context context, AdsChannel channel, AdsFormat format, String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    @Override
    protected void doLoad(AdManagerAdRequest request, GoogleAdLoadListener listener) {

        // The application context kept by the base is used for loading, so no activity is needed
        // at this point.
        AdManagerInterstitialAd.load(getAppContext(), getAdUnitId(), request, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                logAd("onAdFailedToLoad: " + error.getMessage());
                listener.onAdLoadFailure(AdsError.createGoogleAdError(error.getMessage()));
            }

            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                logAd("onAdLoaded: " + ad);
                // The wrapper carries this loader's channel, format and ad unit id along with the
                // loaded ad.
                listener.onAdLoadSuccess(new GoogleInterstitialAdWrapper(getAdsChannel(), getAdsFormat(), getAdUnitId(), ad));
            }
        });
    }
}
