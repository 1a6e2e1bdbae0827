package org.tellevo.ads.core.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Google Banner 广告封装器
 *
 * <p>封装 {@link AdManagerAdView}，将 Google 的回调体系统一转换为
 * {@link BaseAd} 体系的事件和回调。
 */
public final class GoogleBannerAdWrapper extends BaseAd {

    /**
     * Only onAdImpression and onAdOpened produce events and callbacks; load results go on to the
     * loader's listener, and the other listener methods only log.
     */
    private static final String TAG = "GoogleBannerAd";

    private final AdManagerAdView adView;

    /**
     * @param channel  广告渠道
     * @param format   广告格式
     * @param adUnitId 广告位 ID
     * @param adView   已加载的 GMA AdManagerAdView
     * @param loadListener the loader's listener, which still gets the view's later load results
     */
    public GoogleBannerAdWrapper(AdsChannel channel,
                                 AdsFormat format,
                                 String adUnitId,
                                 AdManagerAdView adView,
                                 AdListener loadListener) {
        super(channel, format, adUnitId);
        this.adView = adView;

        // The listener is set in the constructor, so the view can call back before
        // setEventListener is called; those callbacks still post events but reach no event
        // listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loadListener.onAdFailedToLoad(error);
            }

            @Override
            public void onAdClicked() {
                // Clicks are reported from onAdOpened, so posting here as well would count a click
                // that opens a page twice.
                AdsLog.iTag(TAG, "AdListener.onAdClicked(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag(TAG, "AdListener.onAdClosed(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(TAG, "AdListener.onAdImpression(adUnitId=%s)", getAdUnitId());
                // Banner 没有 onAdShowedFullScreenContent 等效回调，
                // onAdImpression 即代表广告已展示。
                postEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                // Display and impression are posted together, display first, so each banner
                // impression also counts as one display.
                postEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.DISPLAYED);
                notifyEvent(AdEventType.IMPRESSION);
            }

            @Override
            public void onAdOpened() {
                AdsLog.iTag(TAG, "AdListener.onAdOpened(adUnitId=%s)", getAdUnitId());
                // 用户点击后的外链页打开，等效于点击事件。
                postEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.CLICK);
            }

            @Override
            public void onAdSwipeGestureClicked() {
                AdsLog.iTag(TAG, "AdListener.onAdSwipeGestureClicked(adUnitId=%s)", getAdUnitId());
            }
        });
    }

    // ===================== 生命周期 =====================

    public void destroy() {
        AdsLog.iTag(TAG, "Ad(adUnitId=%s) start destroy...", getAdUnitId());
        // The listener is cleared after the view is destroyed, so any late view callback notifies
        // nobody.
        adView.destroy();
        eventListener = null;
    }

    @Override
    public AdManagerAdView getAd() {
        return adView;
    }

    /** 暂停 Banner 广告（如 Activity 进入后台时调用）。 */
    public void pause() {
        AdsLog.iTag(TAG, "pause");
        adView.pause();
    }

    /** 恢复 Banner 广告（如 Activity 回到前台时调用）。 */
    public void resume() {
        AdsLog.iTag(TAG, "resume");
        adView.resume();
    }

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    // ===================== 事件推送 =====================

    private AdEventListener eventListener;

    private void notifyEvent(AdEventType type) {
        // The field is read once into a local so that destroy or setEventListener cannot null it
        // between the check and the call.
        AdEventListener l = eventListener;
        if (l != null) {
            l.onAdEvent(type);
        }
    }
}
