/*
 * Tracks the load and playback status of one in-stream media ad for a tag URL and relays the
 * loader's events to one optional listener. The constructor builds a MediaAdLoader with this
 * object as its listener, so every load result and playback event comes back through the
 * MediaAdListener overrides here. Those overrides update status where needed and then forward the
 * event. load() uses that status to start a new load, ignore the request or replay a finished
 * result, and destroy() marks the status and tears down the loader.
 */
package com.brinerix.sdk.ads.media.internal;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.brinerix.sdk.ads.BeesMediaAdLoader;

import java.util.Map;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.manager.AdStatus;

public final class MediaAdsManager implements MediaAdListener {
    private static final String TAG = "MediaAdsManager";
    @NonNull
    private final AdsSdk sdk;
    @NonNull
    private final String adTagUrl;
    @NonNull
    private final AdsFormat format = AdsFormat.IN_STREAM;
    @NonNull
    private final MediaAdLoader loader;
    @NonNull
    private AdStatus status = AdStatus.IDLE;
    @Nullable
    private MediaAdListener listener;

    public MediaAdsManager(@NonNull Context context, @NonNull String adTagUrl,
                           @NonNull Map<String, String> waterfallAdUnitIds,
                           @NonNull BeesMediaAdLoader.Builder options) {
        this.sdk = AdsSdk.getInstance(context);
        this.adTagUrl = adTagUrl;
        AdsLog.iTag(TAG, "Ad(context=%s, sdk=%s, format=%s, adTagUrl=%s)", context, sdk,
                format.getLabel(), adTagUrl);
        // Passing this routes the loader's callbacks into the overrides below, which is how status
        // stays in step with the loader.
        this.loader = new MediaAdLoader(context, adTagUrl, waterfallAdUnitIds, options, this);
    }

    @NonNull
    public String getAdTagUrl() {
        return adTagUrl;
    }

    /**
     * True from a successful load until the next showing, completion, failed load or destroy.
     */
    public boolean isReady() {
        return status == AdStatus.READY_TO_DISPLAY;
    }

    public void setAdEventListener(@Nullable MediaAdEventListener adEventListener) {
        AdsLog.iTag(TAG, "Ad(label=%s, adTagUrl=%s) setAdEventListener: %s", format.getLabel(),
                adTagUrl, adEventListener);
        // A null argument is ignored, so an event listener set earlier stays attached to the
        // loader.
        if (adEventListener != null) {
            loader.setAdEventListener(adEventListener);
        }
    }

    public void setAdOptionsCallback(@Nullable MediaAdOptionsCallback adOptionsCallback) {
        AdsLog.iTag(TAG, "Ad(label=%s, adTagUrl=%s) setAdOptionsCallback: %s", format.getLabel(),
                adTagUrl, adOptionsCallback);
        // As with the event listener, null leaves any earlier callback in place.
        if (adOptionsCallback != null) {
            loader.setAdOptionsCallback(adOptionsCallback);
        }
    }

    @UiThread
    public void load(@NonNull ViewGroup container, @NonNull MediaAdPlayer mediaAdPlayer) {
        // Without an initialized SDK the request fails at once through the listener, and status is
        // left as it was, so a later call can try again.
        if (!sdk.isInitialized()) {
            AdsLog.iTag(TAG, "Ad(label=%s, adTagUrl=%s) not supported, skipping this " +
                            "load. because sdk is not initialized.", format.getLabel(),
                    adTagUrl);
            // Each forwarder reads the field once into a local, so the null check and the call use
            // the same reference even if setListener runs in between.
            MediaAdListener listener = this.listener;
            if (listener != null) {
                listener.onAdLoadFailed(AdsError.createSdkNotInitializeError());
            }
            return;
        }

        // A second load while one is in flight is dropped without any callback; the caller still
        // gets the result of the first load.
        if (this.status == AdStatus.LOADING) {
            AdsLog.iTag(TAG, "Ad(label=%s, adTagUrl=%s, status=%s) is loading, skipping this load.", format.getLabel(),
                    adTagUrl, status);
            return;
        }

        // A finished ad is handed back without loading again. If there is no listener or the
        // loader holds no ad, the code falls through and starts a fresh load.
        if (isReady()) {
            BeesMediaAd ad = loader.getAd();
            if (listener != null && ad != null) {
                listener.onAdLoadSuccess(ad);
                return;
            }
        }

        // Status is set before calling the loader, so a result delivered during loader.load is not
        // overwritten by LOADING afterward.
        setStatus(AdStatus.LOADING);
        loader.load(container, mediaAdPlayer);
    }

    public void setListener(@Nullable MediaAdListener listener) {
        AdsLog.iTag(TAG, "Ad(label=%s, adTagUrl=%s) setAdListener: %s", format.getLabel(),
                adTagUrl, listener);
        this.listener = listener;
    }

    public void destroy() {
        setStatus(AdStatus.DESTROYED);
        loader.destroy();
    }

    @Override
    public void onAdAllCompleted() {
        // Both completion callbacks return status to IDLE, so isReady() turns false and the next
        // load() requests a new ad.
        setStatus(AdStatus.IDLE);
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdAllCompleted();
        }
    }

    @Override
    public void onAdClicked() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdCompleted() {
        setStatus(AdStatus.IDLE);
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    @Override
    public void onAdError(AdsError error) {
        // Playback errors are forwarded without touching status, unlike a load failure.
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {
        // Clearing LOADING here lets the next load() proceed instead of being ignored.
        setStatus(AdStatus.IDLE);
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    @Override
    public void onAdLoadSuccess(@NonNull BeesMediaAd ad) {
        // Set before forwarding, so a listener that calls load() from this callback gets this ad
        // replayed rather than a new load.
        setStatus(AdStatus.READY_TO_DISPLAY);
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoadSuccess(ad);
        }
    }

    @Override
    public void onAdPaused() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdPaused();
        }
    }

    @Override
    public void onAdPlaying() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdPlaying();
        }
    }

    @Override
    public void onAdProgress(long position, long duration) {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdProgress(position, duration);
        }
    }

    @Override
    public void onAdResumed() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdResumed();
        }
    }

    @Override
    public void onAdShowing() {
        // Leaving READY_TO_DISPLAY means a load() call during playback starts a new load instead
        // of replaying this ad.
        setStatus(AdStatus.SHOWING);
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdShowing();
        }
    }

    @Override
    public void onAdSkipped() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdSkipped();
        }
    }

    @Override
    public void onAdStarted() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdStarted();
        }
    }

    @Override
    public void onAdTapped() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdTapped();
        }
    }

    @Override
    public void onContentPause() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onContentPause();
        }
    }

    @Override
    public void onContentResume() {
        MediaAdListener listener = this.listener;
        if (listener != null) {
            listener.onContentResume();
        }
    }

    private void setStatus(@NonNull AdStatus status) {
        AdsLog.iTag(TAG, "Ad(label:%s, adTagUrl=%s): %s change to %s", format.getLabel(),
                adTagUrl, this.status, status);
        this.status = status;
    }
}
