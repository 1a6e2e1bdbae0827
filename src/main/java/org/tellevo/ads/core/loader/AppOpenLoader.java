/*
 * Full-screen loader for app-open ads. Once FullScreenAdLoader has prepared the request, doLoad
 * passes it to AppOpenAd.load with the application context and the ad unit id. It then reports the
 * result to the listener as an AppOpenAdWrapper or as a Google AdsError.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.AppOpenAdWrapper;

/**
 * @see BannerLoader
 */
public final class AppOpenLoader extends FullScreenAdLoader {

    public AppOpenLoader(Context context, AdsChannel channel, AdsFormat format, String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    @Override
    protected void doLoad(AdManagerAdRequest request, GoogleAdLoadListener listener) {
        AppOpenAd.load(getAppContext(), getAdUnitId(), request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                logAd("onAdFailedToLoad: " + adError.getMessage());
                // Only the message of the LoadAdError is carried into the AdsError.
                listener.onAdLoadFailure(AdsError.createGoogleAdError(adError.getMessage()));
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                logAd("onAdLoaded: " + appOpenAd);
                // The wrapper carries this loader's channel, format and ad unit id along with the
                // loaded ad.
                listener.onAdLoadSuccess(new AppOpenAdWrapper(getAdsChannel(), getAdsFormat(), getAdUnitId(), appOpenAd));
            }
        });
    }
}
