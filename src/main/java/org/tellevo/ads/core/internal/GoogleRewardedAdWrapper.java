/*
 * Wraps a loaded rewarded ad so its callbacks become this library's events. show first registers a
 * FullScreenContentCallback, then shows the ad with a reward listener. Every callback logs, posts
 * an AdsEvent and passes an AdEventType to notifyEvent. Dismissal and show failure remove the ad
 * unit from AdLoadTracker, report HIDDEN or DISPLAY_FAILED, and then call destroy, which also
 * detaches the callback. REWARD_EARNED comes only from the reward listener.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Google Rewarded 广告封装器
 *
 * <p>封装 {@link RewardedAd}，将 Google 的回调体系统一转换为
 * {@link BaseAd} 体系的事件和回调。
 */
public final class GoogleRewardedAdWrapper extends BaseFullscreenAd {

    private static final String TAG = "GoogleRewardedAd";

    private final RewardedAd rewardedAd;

    /**
     * @param channel    广告渠道
     * @param format     广告格式
     * @param adUnitId   广告位 ID
     * @param rewardedAd 已加载的 GMA 激励广告
     */
    public GoogleRewardedAdWrapper(AdsChannel channel,
                                    AdsFormat format,
                                    String adUnitId,
                                    RewardedAd rewardedAd) {
        super(channel, format, adUnitId);
        this.rewardedAd = rewardedAd;
    }

    // ===================== 生命周期 =====================

    @Override
    public void destroy() {
        // The superclass teardown runs first, then the FullScreenContentCallback is cleared on the
        // GMA ad. The reward listener passed to show is not touched here.
        super.destroy();
        rewardedAd.setFullScreenContentCallback(null);
    }

    @Override
    public RewardedAd getAd() {
        return rewardedAd;
    }

    // ===================== 展示 =====================

    @Override
    public void show(Activity activity) {
        // 注册 FullScreenContentCallback，将 Google 回调桥接为内部事件。
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                // A click is both posted as an analytics event and sent to the listener as CLICK.
                postEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(TAG, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // The tracker entry is keyed by the unit id the GMA ad reports, not by the
                // wrapper's getAdUnitId().
                AdLoadTracker.getInstance().remove(rewardedAd.getAdUnitId());
                postEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.HIDDEN);
                // destroy comes last, after HIDDEN has reached the listener.
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(TAG,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // A show failure clears the tracker entry just as dismissal does, and the wrapper
                // is destroyed only after DISPLAY_FAILED is delivered.
                AdLoadTracker.getInstance().remove(rewardedAd.getAdUnitId());
                postEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // The error is put on the shared DISPLAY_FAILED constant first, so it is readable
                // when onAdEvent runs.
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
                // DISPLAYED is sent only from this callback; IMPRESSION arrives separately through
                // onAdImpression.
                postEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyEvent(AdEventType.DISPLAYED);
            }
        });

        // Rewarded 额外需要用户观看完毕的奖励回调。
        rewardedAd.show(activity, (RewardItem reward) -> {
            // Runs when the user earns the reward. The RewardItem's type and amount are not read;
            // only a reward event and REWARD_EARNED are sent.
            AdsLog.iTag(TAG, "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)", getAdUnitId());
            postEvent(AdsEvent.buildAdRewardEvent(getChannel(), getFormat(), getAdUnitId()));
            notifyEvent(AdEventType.REWARD_EARNED);
        });
    }
}
