/*
 * Wraps a NativeAdsManager for one ad unit and offers loading, a readiness check, showing into a
 * caller-supplied container and teardown. The constructor installs an adapter listener that sends
 * load results to the callback stored by loadAd, and click, impression and display-failure events
 * to the listener from setAdListener. On a load success it fetches the loaded ad from the manager
 * and passes that object, not this loader, to the callback. setAdListener, show and destroy run
 * their work through TaskManager's main-thread runner.
 */
package com.brinerix.sdk.internal;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinerix.sdk.ads.BeesNativeAdLoader;
import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.listener.BeesNativeAdListener;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdsManager;

public final class NativeAdLoaderImpl extends BeesNativeAdLoader {
    private static final String TAG = "BeesNativeAdLoader";
    @NonNull
    private final NativeAdsManager adsManager;
    @Nullable
    private BeesNativeAdListener listener;

    @Nullable
    private AdLoadCallback loadCallback;

    public NativeAdLoaderImpl(Context context, @NonNull String adUnitId) {
        AdsLog.dTag(TAG, "Ad(context=%s, adUnitId=%s)", context, adUnitId);
        this.adsManager = new NativeAdsManager(context, adUnitId);
        // The adapter reads the listener and loadCallback fields as each event arrives, so
        // assignments after construction take effect.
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
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, listener=%s)",
                        adUnitId, "onAdDisplayFailed", error, listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayed", listener);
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
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoaded() {
                // A load event with no waiting callback does nothing, and the manager is not asked
                // for the ad.
                if (loadCallback != null) {
                    BeesNativeAd ad = adsManager.getNativeAd();
                    // A success signal with no ad from the manager becomes a not-fill failure, so
                    // a waiting callback gets either an ad or an error.
                    if (ad != null) {
                        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, callback=%s)",
                                adUnitId, "onAdLoaded", loadCallback);
                        loadCallback.onAdLoaded(ad);
                    } else {
                        AdsError error = AdsError.createAdNotFillError();
                        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)",
                                adUnitId, "onAdLoadFailed", error, loadCallback);
                        loadCallback.onAdLoadFailed(error);
                    }
                    // Cleared after either branch, so only one result reaches each callback.
                    loadCallback = null;
                }
            }
        });
    }


    @Override
    public void destroy() {
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=destroy)", adsManager.getAdUnitId());
            // The listener is released before the manager is destroyed, so any events raised
            // during teardown are only logged.
            listener = null;
            adsManager.destroy();
        });
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adsManager.getAdUnitId();
    }

    @Override
    public boolean isReady() {
        // Asked of the manager directly, without going through the main-thread runner.
        return adsManager.isAdReady();
    }

    @Override
    public void setAdListener(@Nullable BeesNativeAdListener listener) {
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start listener...",
                    adsManager.getAdUnitId(), listener);
            this.listener = listener;
        });
    }

    @Override
    public void show(@NonNull ViewGroup container, @NonNull BeesNativeViewBinder binder) {
        // Showing touches the container view, so it goes through the main-thread runner like
        // destroy.
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=showAd, container=%s, binder=%s)",
                    adsManager.getAdUnitId(), container, binder);
            adsManager.showAd(container, binder);
        });
    }

    public void loadAd(@NonNull NativeAdLoadCallback callback) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, callback=%s) start loading..",
                adsManager.getAdUnitId(), callback);
        // Stored before the load starts, so a result delivered during adsManager.loadAd() still
        // finds it; a second call replaces a callback still waiting.
        this.loadCallback = callback;
        adsManager.loadAd();
    }
}
