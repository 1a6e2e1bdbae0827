/*
 * Wraps a FullscreenAdsManager built for the REWARDED format behind the BeesRewardedAd API.
 * startLoading stores a one-shot load callback and asks the manager to load. The manager's adapter
 * listener then reports the load result to that callback and forwards display, reward, click and
 * hide events to the listener from setAdListener. The load callback is dropped after its first
 * result and the listener after onAdHidden, so each cycle needs them supplied again.
 */
package com.brinerix.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

public final class BeesRewardedAdImpl extends BeesRewardedAd {

    /**
     * Owns loading and showing for this ad unit; created once in the constructor.
     */
    private final FullscreenAdsManager adsManager;
    /**
     * Receives display-phase events; while null, those events are only logged.
     */
    private BeesRewardedListener listener;
    /**
     * Callback from the latest startLoading call; at most one load is pending at a time.
     */
    private AdLoadCallback loadCallback;

    public BeesRewardedAdImpl(Context context, String adsId) {
        super();
        AdsLog.dTag("BeesRewardedAd", "Ad(context=%s, adUnitId=%s)", context, adsId);
        adsManager = new FullscreenAdsManager(context, AdsFormat.REWARDED, adsId);
        // Each handler logs first and forwards only if a target is set, so events with no callback
        // or listener are dropped after logging.
        adsManager.setListener(new AdsAdapterListener() {
            @Override
            public void onAdLoaded() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, callback=%s)", adsId, "onAdLoaded", loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(BeesRewardedAdImpl.this);
                    // Nulling makes the callback one-shot: a second load result is logged but not
                    // delivered until startLoading supplies a new callback.
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)", adsId, "onAdLoadFailed",
                        error, loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(error);
                    loadCallback = null;
                }
            }

            @Override
            public void onAdDisplayed() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdDisplayed", listener);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdDisplayFailed", listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdImpression", listener);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdUserRewarded() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdUserRewarded", listener);
                if (listener != null) {
                    listener.onAdUserRewarded();
                }
            }

            @Override
            public void onAdHidden() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdHidden", listener);
                if (listener != null) {
                    listener.onAdHidden();
                    // After the ad closes, a later show reports nothing until setAdListener is
                    // called again; display failures do not clear the listener.
                    listener = null;
                }
            }

            @Override
            public void onAdClicked() {
                AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, action=%s, listener=%s)", adsId, "onAdClicked", listener);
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
        // The assignment is posted through the main-thread runner, so events handled before that
        // task runs still see the previous listener.
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, listener=%s) start listener...",
                    adsManager.getAdUnitId(), listener);
            this.listener = listener;
        });
    }

    @Override
    public void show(Activity activity) {
        // Checked on the caller's thread so a null activity fails at once rather than inside the
        // posted task.
        AdsUtils.checkNotNull(activity, "Activity cannot be null.");

        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, activity=%s) start showing...",
                    adsManager.getAdUnitId(), activity);
            // showAd is posted through the runner a second time from inside the first task.
            TaskManager.getInstance().runMainThread(() -> adsManager.showAd(activity));
        });
    }

    public void startLoading(RewardedAdLoadCallback callback) {
        AdsLog.dTag("BeesRewardedAd", "Ad(adUnitId=%s, callback=%s) start loading...", adsManager.getAdUnitId(),
                callback);
        // Set before loadAd so the result has a target; calling again before a result replaces the
        // earlier callback, which is then never notified.
        this.loadCallback = callback;
        adsManager.loadAd();
    }
}
