/*
 * Wraps a loaded Ad Manager interstitial so its full-screen callbacks become this library's
 * events. show registers a FullScreenContentCallback and then shows the ad. Each callback logs,
 * posts an AdsEvent through postEvent and passes the matching AdEventType to notifyEvent.
 * Dismissal and show failure both end the ad's life: they remove the ad unit from AdLoadTracker,
 * report HIDDEN or DISPLAY_FAILED, and then call destroy, which also detaches the callback.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Google Interstitial 广告封装器
 *
 * <p>封装 {@link AdManagerInterstitialAd}，将 Google 的回调体系统一转换为
 * {@link BaseAd} 体系的事件和回调。
 */
public final class GoogleInterstitialAdWrapper extends BaseFullscreenAd {

    private static final String TAG = "GoogleInterstitialAd";

    private final AdManagerInterstitialAd interstitialAd;

    /**
     * @param channel          广告渠道
     * @param format           广告格式
     * @param adUnitId         广告位 ID
     * @param interstitialAd   已加载的 GMA 插屏广告
     */
    public GoogleInterstitialAdWrapper(AdsChannel channel,
                                       AdsFormat format,
                                       String adUnitId,
                                       AdManagerInterstitialAd interstitialAd) {
        super(channel, format, adUnitId);
        this.interstitialAd = interstitialAd;
    }

    // ===================== 生命周期 =====================

    @Override
    public void destroy() {
        // The superclass teardown runs first. The callback is then removed from the GMA ad, so
        // later callbacks no longer reach this wrapper.
        super.destroy();
        interstitialAd.setFullScreenContentCallback(null);
    }

    @Override
    public AdManagerInterstitialAd getAd() {
        return interstitialAd;
    }

    // ===================== 展示 =====================

    @Override
    public void show(Activity activity) {
        // 注册 FullScreenContentCallback，将 Google 回调桥接为内部事件。
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            // A click is both posted as an analytics event and passed to the listener as CLICK.
            @Override
            public void onAdClicked() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                postEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // The tracker entry is removed by the unit id the GMA ad reports, not by the
                // wrapper's getAdUnitId().
                AdLoadTracker.getInstance().remove(interstitialAd.getAdUnitId());
                postEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.HIDDEN);
                // destroy runs only after HIDDEN has been delivered, so the listener gets the
                // event before the callback is detached.
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(TAG,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // A failed show clears the tracker entry the same way a dismissal does, and the ad
                // is destroyed after DISPLAY_FAILED is delivered.
                AdLoadTracker.getInstance().remove(interstitialAd.getAdUnitId());
                postEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // The error is stored on the shared DISPLAY_FAILED constant before notifying, so
                // the listener reads it from the event type inside onAdEvent.
                AdEventType.DISPLAY_FAILED.setError(AdsError.createGoogleAdError(adError.getMessage()));
                notifyEvent(AdEventType.DISPLAY_FAILED);
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdImpression(adUnitId=%s)", getAdUnitId());
                // Impression and display come from separate callbacks: this one yields only
                // IMPRESSION, while DISPLAYED comes from onAdShowedFullScreenContent.
                postEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.IMPRESSION);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)", getAdUnitId());
                postEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.DISPLAYED);
            }
        });

        // show is called only after the callback is set, so the callbacks from this showing reach
        // the wrapper.
        interstitialAd.show(activity);
    }
}
