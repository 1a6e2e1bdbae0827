/*
 * Fills in the rewarded step of FullScreenAdLoader. doLoad takes an Ad Manager request that is
 * already built and passes it to RewardedAd.load with the application context and the ad unit id.
 * The SDK's two callbacks are then mapped onto the success and failure calls of
 * GoogleAdLoadListener.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.GoogleRewardedAdWrapper;

/**
 * Full-screen loader for rewarded ads. Each load result goes to the GoogleAdLoadListener as either a
 * wrapper or an AdsError.
 */
public final class RewardedAdLoader extends FullScreenAdLoader {

    public RewardedAdLoader(Context context,
                            AdsChannel adsChannel,
                            AdsFormat adsFormat,
                            String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void doLoad(AdManagerAdRequest adManagerAdRequest, GoogleAdLoadListener listener) {

        // Each call starts its own SDK load, with a new callback bound to the listener of that
        // call.
        RewardedAd.load(getAppContext(), getAdUnitId(), adManagerAdRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error.
                logAd("onAdFailedToLoad: " + adError.getMessage());
                // Only the SDK's message text goes into the AdsError.
                listener.onAdLoadFailure(AdsError.createGoogleAdError(adError.getMessage()));
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                logAd("onAdLoaded: " + rewardedAd);
                // The loaded ad is passed on inside a GoogleRewardedAdWrapper together with this
                // loader's channel, format and ad unit id.
                listener.onAdLoadSuccess(new GoogleRewardedAdWrapper(getAdsChannel(), getAdsFormat(), getAdUnitId(), rewardedAd));
            }
        });
    }
}
