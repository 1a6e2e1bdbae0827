/*
 * Adapts a BannerLoader to the BaseAdChannel contract for Google banners of one fixed size.
 * startRequest records a channel request and asks the loader for an ad at the stored width and
 * height. On the result it records a LOADED or FAILURE channel response before passing the wrapped
 * ad or the error to the caller's callback.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.BannerLoader;
import org.tellevo.ads.core.manager.banner.BannerSize;

public class BannerWrapper extends BaseAdChannel {

    private final BannerLoader adLoader;
    /**
     * The channel is fixed to GOOGLE and handed to the loader, so the wrappers the loader builds
     * report the same channel that getChannel returns.
     */
    private final AdsChannel channel = AdsChannel.GOOGLE;
    private final BannerSize size;

    public BannerWrapper(Context context, String adUnitId, BannerSize size) {
        super(context, AdsFormat.BANNER, adUnitId);
        this.size = size;
        this.adLoader = new BannerLoader(context, channel, getFormat(), adUnitId);
    }

    @Override
    public void startRequest(final AdLoadCallback callback) {
        trackChannelRequest();

        adLoader.loadAd(size.getWidth(), size.getHeight(), new GoogleAdLoadListener<GoogleBannerAdWrapper>() {

            @Override
            public void onAdLoadSuccess(GoogleBannerAdWrapper ad) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadSuccess)", getAdUnitId());
                // The channel's listener is attached before the caller receives the ad, so the ad
                // already has a listener when the caller gets it.
                ad.setEventListener(getListener());
                trackChannelResponse(AdsEventResponse.LOADED);
                callback.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailure(AdsError error) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadFailure, error=%s)", getAdUnitId(), error);
                trackChannelResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(error);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }
}
