/*
 * Requests a Google native ad for one ad unit and turns the loader's callbacks into tracking calls
 * and listener notifications. startRequest records the channel request, then gives NativeAdLoader
 * an anonymous listener. A load failure or success records the channel response and is forwarded
 * to the AdLoadCallback. Impressions and clicks go to the track methods and to notifyListener. The
 * channel is fixed to GOOGLE and the format to NATIVE.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.NativeAdLoader;

/**
 * Google Native 广告适配器
 *
 * <p>通过 {@link NativeAdLoader} 加载原生广告，并将加载结果及展示、点击回调
 * 转换为统一的事件上报和回调。
 */
public class NativeAdWrapper extends BaseAdChannel {

    private final AdsChannel channel = AdsChannel.GOOGLE;

    private final NativeAdLoader nativeLoader;

    /**
     * 构造 Native 广告适配器实例。
     *
     * @param context  广告展示的 Android 上下文
     * @param adUnitId 广告单元标识符
     */
    public NativeAdWrapper(Context context, String adUnitId) {
        super(context, AdsFormat.NATIVE, adUnitId);
        // Field initializers have already run once super returns, so getChannel() here already
        // yields GOOGLE.
        nativeLoader = new NativeAdLoader(context, getChannel(), getFormat(), adUnitId);
    }

    @Override
    public void startRequest(AdLoadCallback callback) {
        trackChannelRequest();
        nativeLoader.load(new AdLoadListener() {
            // This flag lives in each listener, so each startRequest call reports at most one
            // impression; repeats from the same load are ignored.
            private boolean impressionRecorded = false;
            @Override
            public void onAdLoadFailed(AdsError adsError) {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdLoadFailure, error=%s)", getAdUnitId(),
                        adsError.getErrorMessage());
                // The response is tracked before the caller's callback runs, both here for failure
                // and in onNativeAdLoaded for success.
                trackChannelResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(adsError);
            }

            @Override
            public void onAdLoaded(Object ad) {
                // The loader must pass a LoadedNativeAd; any other object throws
                // ClassCastException here.
                onNativeAdLoaded((LoadedNativeAd) ad);
            }

            // A plain helper rather than a listener override, reached only through onAdLoaded.
            public void onNativeAdLoaded(LoadedNativeAd ad) {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdLoadSuccess)", getAdUnitId());
                trackChannelResponse(AdsEventResponse.LOADED);
                callback.onAdLoaded(ad);
            }

            @Override
            public void onAdOpened() {
                // Opened and closed only log; they produce no tracking call and no listener event.
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdOpened)", getAdUnitId());
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdClosed)", getAdUnitId());
            }

            @Override
            public void onAdImpression() {
                if (impressionRecorded) {
                    return;
                }
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdImpression)", getAdUnitId());
                impressionRecorded = true;
                // One impression callback records both a display and an impression, but only
                // IMPRESSION is sent to the listener.
                trackDisplay();
                trackImpression();
                notifyListener(AdEventType.IMPRESSION);
            }

            @Override
            public void onAdClicked() {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, callback=onAdClicked)", getAdUnitId());
                trackClick();
                notifyListener(AdEventType.CLICK);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    /**
     * 清除广告监听器并销毁广告实例。
     */
    @Override
    public void clearListener() {
        AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s) start destroy...", getAdUnitId());
        super.clearListener();
    }
}
