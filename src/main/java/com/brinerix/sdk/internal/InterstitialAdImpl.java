/*
 * Adapts a FullscreenAdsManager created for the interstitial format to the public interstitial ad
 * type. The constructor attaches one adapter listener that splits the manager's events in two.
 * Load success or failure goes to the callback saved by loadAd and is delivered once. Click,
 * impression, display and hide events go to the listener from setAdListener. Listener changes and
 * showing go through TaskManager's main-thread runner, whereas loadAd works on the caller's
 * thread.
 */
package com.brinerix.sdk.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BrineRixListener;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

public final class InterstitialAdImpl extends BeesInterstitialAd {
    private static final String TAG = "BeesInterstitialAd";
    @NonNull
    private final FullscreenAdsManager adsManager;
    @Nullable
    private BrineRixListener listener;

    @Nullable
    private AdLoadCallback loadCallback;

    public InterstitialAdImpl(Context context, @NonNull String adUnitId) {
        AdsLog.dTag(TAG, "Ad(context=%s, adUnitId=%s)", context, adUnitId);

        this.adsManager = new FullscreenAdsManager(context, AdsFormat.INTERSTITIAL, adUnitId);
        // The anonymous adapter reads the listener and loadCallback fields at event time rather
        // than capturing them, so later assignments are seen.
        this.adsManager.setListener(new AdsAdapterListener() {
            @Override
            public void onAdClicked() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdClicked", listener);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayFailed", listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdDisplayed() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayed", listener);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onAdHidden() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdHidden", listener);
                if (listener != null) {
                    listener.onAdHidden();
                    // After the hide event the listener is released; a new ad instance or a new
                    // setAdListener call is needed to hear further events.
                    listener = null;
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdImpression", listener);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)",
                        adUnitId, "onAdLoadFailed", error, loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(error);
                    // Cleared after delivery, so any repeat failure signal without a new loadAd
                    // call is only logged.
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoaded() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, callback=%s)",
                        adUnitId, "onAdLoaded", loadCallback);
                if (loadCallback != null) {
                    // The callback receives this wrapper, whose show() is then used to display the
                    // ad.
                    loadCallback.onAdLoaded(InterstitialAdImpl.this);
                    loadCallback = null;
                }
            }
        });
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adsManager.getAdUnitId();
    }

    @Override
    public void setAdListener(@Nullable BrineRixListener listener) {
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start listener...",
                    adsManager.getAdUnitId(), listener);
            // Inside the lambda this still refers to the outer ad object, so this assignment
            // updates its field.
            this.listener = listener;
        });
    }

    @Override
    public void show(@Nullable Activity activity) {
        // Checked before anything is queued, so a null activity fails on the caller's thread.
        AdsUtils.checkNotNull(activity, "Activity cannot be null.");

        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag(TAG, "Ad(adUnitId=%s, activity=%s) start showing...",
                    adsManager.getAdUnitId(), activity);

            // showAd is reached through a second runMainThread call nested inside the first, after
            // the log line.
            TaskManager.getInstance().runMainThread(() -> {
                adsManager.showAd(activity);
            });
        });
    }

    public void loadAd(@NonNull InterstitialAdLoadCallback callback) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, callback=%s) start loading...",
                adsManager.getAdUnitId(), callback);
        // Saved before starting the load, so a result reported during adsManager.loadAd() still
        // finds it; calling again replaces an unanswered callback.
        this.loadCallback = callback;
        adsManager.loadAd();
    }
}
