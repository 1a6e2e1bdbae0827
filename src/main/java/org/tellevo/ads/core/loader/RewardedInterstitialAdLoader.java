/*
 * Fills in the rewarded interstitial step of FullScreenAdLoader. doLoad passes the ready Ad
 * Manager request to RewardedInterstitialAd.load with the application context and the ad unit id.
 * The SDK callback then turns a failure into an AdsError carrying the SDK message, and a loaded ad
 * into a wrapper for the listener.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.GoogleRewardedInterstitialAdWrapper;

/**
 * Full-screen loader for rewarded interstitial ads. Each load result goes to the GoogleAdLoadListener
 * as either a wrapper or an AdsError.
 */
public final class RewardedInterstitialAdLoader extends FullScreenAdLoader {

    public RewardedInterstitialAdLoader(Context context,
                                        AdsChannel adsChannel,
                                        AdsFormat adsFormat,
                                        String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void doLoad(AdManagerAdRequest adManagerAdRequest, GoogleAdLoadListener listener) {

        // Each call starts its own SDK load, with a new callback bound to the listener of that
        // call.
        RewardedInterstitialAd.load(getAppContext(), getAdUnitId(), adManagerAdRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error.
                logAd("onAdFailedToLoad: " + adError.getMessage());
                // Only the SDK's message text is kept; the LoadAdError code is dropped.
                listener.onAdLoadFailure(AdsError.createGoogleAdError(adError.getMessage()));
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                logAd("onAdLoaded: " + ad);
                // GoogleRewardedInterstitialAdWrapper takes the format before the channel, the
                // reverse of the order used for GoogleRewardedAdWrapper in RewardedAdLoader.
                listener.onAdLoadSuccess(new GoogleRewardedInterstitialAdWrapper(getAdsFormat(), getAdsChannel(), getAdUnitId(), ad));
            }
        });
    }
}
