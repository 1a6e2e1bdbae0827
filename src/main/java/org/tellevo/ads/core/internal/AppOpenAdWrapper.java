/*
 * Wraps a loaded Google App Open ad. show installs a FullScreenContentCallback that turns each
 * Google callback into an AdsEvent posted for tracking and an AdEventType sent to the listener,
 * then shows the ad on the given activity. Dismissal and a failed show both end the ad: its unit
 * is taken out of AdLoadTracker and the wrapper is destroyed after the listener has the event.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Google App Open 广告封装器
 *
 * <p>封装 {@link AppOpenAd}，将 Google 的回调体系统一转换为
 * {@link BaseAd} 体系的事件和回调。
 */
public final class AppOpenAdWrapper extends BaseFullscreenAd {

    private static final String TAG = "GoogleAppOpenAd";

    private final AppOpenAd appOpenAd;

    public AppOpenAdWrapper(AdsChannel channel,
                            AdsFormat format,
                            String adUnitId,
                            AppOpenAd appOpenAd) {
        super(channel, format, adUnitId);
        this.appOpenAd = appOpenAd;
    }

    @Override
    public void destroy() {
        // The callback is detached after the base cleanup, so Google calls nothing in this wrapper
        // once it is destroyed.
        super.destroy();
        appOpenAd.setFullScreenContentCallback(null);
    }

    @Override
    public AppOpenAd getAd() {
        return appOpenAd;
    }

    @Override
    public void show(Activity activity) {
        // Set anew on each show, replacing any earlier callback.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                postEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // The tracker entry is keyed by the unit id that Google's ad object reports.
                AdLoadTracker.getInstance().remove(appOpenAd.getAdUnitId());
                postEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.HIDDEN);
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(TAG,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                AdLoadTracker.getInstance().remove(appOpenAd.getAdUnitId());
                postEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // The error must be stored on the enum constant before notifyEvent, because the
                // listener reads it from DISPLAY_FAILED; the constant is shared, so it holds the
                // last error any ad set.
                AdEventType.DISPLAY_FAILED.setError(AdsError.createGoogleAdError(adError.getMessage()));
                notifyEvent(AdEventType.DISPLAY_FAILED);
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdImpression(adUnitId=%s)", getAdUnitId());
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

        // Called only after the callback is in place, so the callbacks that show triggers reach
        // it.
        appOpenAd.show(activity);
    }
}
