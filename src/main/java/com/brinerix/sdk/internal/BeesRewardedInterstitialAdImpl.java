/*
 * Adapts a FullscreenAdsManager configured for the REWARDED_INTERSTITIAL format to the
 * BeesRewardedInterstitialAd API. A caller runs startLoading with a callback, sets a listener,
 * then calls show with an Activity. Manager events come back through one adapter listener: load
 * results go to the stored callback, and display, impression, reward, click and hide events go to
 * the stored listener. Loading runs on the caller's thread, while listener assignment and showing
 * are passed to TaskManager's main-thread runner.
 */
package com.brinerix.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.ads.BeesRewardedInterstitialAd;
import com.brinerix.sdk.callback.RewardedInterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

public final class BeesRewardedInterstitialAdImpl extends BeesRewardedInterstitialAd {

    /**
     * Single manager per instance, fixed to this format and ad unit id.
     */
    private final FullscreenAdsManager adsManager;
    /**
     * Target for post-load events; left null, events are logged and discarded. Reset to null when
     * the ad is hidden.
     */
    private BeesRewardedListener listener;
    /**
     * Pending load callback; replaced by each startLoading call and cleared once a result is
     * delivered.
     */
    private AdLoadCallback loadCallback;

    public BeesRewardedInterstitialAdImpl(Context context, String adsId) {
        super();
        AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(context=%s, adUnitId=%s)", context, adsId);
        adsManager = new FullscreenAdsManager(context, AdsFormat.REWARDED_INTERSTITIAL, adsId);
        // The anonymous listener reads the fields at event time, not at construction, so later
        // assignments to listener or loadCallback take effect for subsequent events.
        adsManager.setListener(new AdsAdapterListener() {
            @Override
            public void onAdLoaded() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, callback=%s)", adsId, "onAdLoaded",
                        loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(BeesRewardedInterstitialAdImpl.this);
                    // Cleared after success as in the failure path, so only the first result per
                    // startLoading call reaches the caller.
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)", adsId,
                        "onAdLoadFailed", error, loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(error);
                    // A failure ends the pending load the same way a success does; the caller must
                    // call startLoading again to retry.
                    loadCallback = null;
                }
            }

            @Override
            public void onAdDisplayed() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdDisplayed",
                        listener);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId,
                        "onAdDisplayFailed", listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId,
                        "onAdImpression", listener);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdUserRewarded() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId,
                        "onAdUserRewarded", listener);
                if (listener != null) {
                    listener.onAdUserRewarded();
                }
            }

            @Override
            public void onAdHidden() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdHidden",
                        listener);
                if (listener != null) {
                    listener.onAdHidden();
                    // Clearing here ends the show cycle; onAdDisplayFailed keeps the listener, so
                    // a show retried after a display failure still reports to it.
                    listener = null;
                }
            }

            @Override
            public void onAdClicked() {
                AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdClicked",
                        listener);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }

    @Override
    public String getAdUnitId() {
        return adsManager.getAdUnitId();
    }

    @Override
    public void setAdListener(BeesRewardedListener listener) {
        // Assignment happens inside a main-thread task rather than directly, so the new listener
        // takes effect only once that task runs.
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, listener=%s) start listener...",
                    adsManager.getAdUnitId(), listener);
            this.listener = listener;
        });
    }

    @Override
    public void show(Activity activity) {
        // Validates eagerly so the caller gets the error from show itself.
        AdsUtils.checkNotNull(activity, "Activity cannot be null.");

        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, activity=%s) start showing...",
                    adsManager.getAdUnitId(), activity);
            // The actual showAd call is queued again through the runner from within the outer
            // task.
            TaskManager.getInstance().runMainThread(() -> adsManager.showAd(activity));
        });
    }

    public void startLoading(RewardedInterstitialAdLoadCallback callback) {
        AdsLog.dTag("BeesRewardedInterstitialAd", "Ad(adUnitId=%s, listener=%s) start loading...", adsManager.getAdUnitId(),
                callback);
        // Stored before loadAd so the manager's result has a target; an earlier callback still
        // pending is overwritten and never notified.
        this.loadCallback = callback;
        adsManager.loadAd();
    }
}
