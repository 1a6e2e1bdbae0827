/*
 * Wraps a loaded rewarded interstitial so its callbacks become this library's events. show
 * registers a FullScreenContentCallback, then shows the ad together with a reward listener. Each
 * callback logs, posts an AdsEvent and passes an AdEventType to notifyEvent. Dismissal and show
 * failure remove the ad unit from AdLoadTracker, report HIDDEN or DISPLAY_FAILED, and then call
 * destroy, which also detaches the callback. REWARD_EARNED comes only from the reward listener.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Google Rewarded Interstitial 广告封装器
 *
 * <p>封装 {@link RewardedInterstitialAd}，将 Google 的回调体系统一转换为
 * {@link BaseAd} 体系的事件和回调。
 */
public final class GoogleRewardedInterstitialAdWrapper extends BaseFullscreenAd {

    private static final String TAG = "GoogleRewardedInterstitialAd";

    private final RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * @param format                  广告格式
     * @param channel                 广告渠道
     * @param adUnitId                广告位 ID
     * @param rewardedInterstitialAd  已加载的 GMA 激励插屏广告
     */
    public GoogleRewardedInterstitialAdWrapper(AdsFormat format,
                                                AdsChannel channel,
                                                String adUnitId,
                                                RewardedInterstitialAd rewardedInterstitialAd) {
        // This constructor takes format before channel, unlike the sibling wrappers, and passes
        // them on to super in channel, format order.
        super(channel, format, adUnitId);
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }

    // ===================== 生命周期 =====================

    @Override
    public void destroy() {
        super.destroy();
        // The superclass teardown runs first; then the callback is cleared on the GMA ad so it no
        // longer calls into this wrapper.
        rewardedInterstitialAd.setFullScreenContentCallback(null);
    }

    @Override
    public RewardedInterstitialAd getAd() {
        return rewardedInterstitialAd;
    }

    // ===================== 展示 =====================

    @Override
    public void show(Activity activity) {
        // 注册 FullScreenContentCallback，将 Google 回调桥接为内部事件。
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                // A click is posted as an analytics event and also sent to the listener as CLICK.
                postEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // The tracker entry is removed by the unit id the GMA ad reports rather than the
                // wrapper's getAdUnitId().
                AdLoadTracker.getInstance().remove(rewardedInterstitialAd.getAdUnitId());
                postEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.HIDDEN);
                // destroy runs after HIDDEN has reached the listener, so the listener is notified
                // before the callback is detached.
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(TAG,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // A show failure clears the tracker entry just as dismissal does. The error is
                // then stored, DISPLAY_FAILED is delivered, and the ad is destroyed last.
                AdLoadTracker.getInstance().remove(rewardedInterstitialAd.getAdUnitId());
                postEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // The error is set on the shared DISPLAY_FAILED constant before notifying, so the
                // listener reads it from the type in onAdEvent.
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
                // DISPLAYED comes only from this callback; IMPRESSION is reported separately by
                // onAdImpression.
                postEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.DISPLAYED);
            }
        });

        // Rewarded Interstitial 同样有奖励回调。
        rewardedInterstitialAd.show(activity, (RewardItem reward) -> {
            // Runs when the user earns the reward. The RewardItem is not read; only a reward event
            // and REWARD_EARNED are sent.
            AdsLog.iTag(TAG, "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)", getAdUnitId());
            postEvent(AdsEvent.buildAdRewardEvent(getChannel(), getFormat(), getAdUnitId()));
            notifyEvent(AdEventType.REWARD_EARNED);
        });
    }
}
