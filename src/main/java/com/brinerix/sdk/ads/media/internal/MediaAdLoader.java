/*
 * Runs one ad through two asynchronous stages. load stores the container, wraps the app's player
 * in a PlayerBridge and starts the targeting request. Its answer is moved to the main thread,
 * where requestAds builds the IMA settings, AdsLoader and AdsRequest from the Builder's options.
 * When IMA hands back an AdsManager, onAdsManagerLoaded applies the rendering options and calls
 * init; from then on onAdEvent and onAdError turn IMA events into MediaAdListener calls, and
 * LOADED produces the BeesMediaAd. The destroyed flag set by destroy makes the targeting answer
 * and IMA's load answers return without effect.
 */
package com.brinerix.sdk.ads.media.internal;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.brinerix.sdk.ads.BeesMediaAdLoader;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaContentProgressProvider;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;
import org.tellevo.ads.core.loader.AdsMediaLoader;

/**
 * Loads one in-stream ad for an ad tag with IMA. The prebid targeting of the tag's "iu" ad unit
 * is asked from AdsMediaLoader (/app/rtb) and added to the tag's cust_params; IMA then requests
 * the tag and plays the ad through the app's MediaAdPlayer, and its events are reported to the
 * MediaAdListener.
 */
public final class MediaAdLoader {
    /**
     * Tag for every AdsLog line here; each line also names the ad tag URL.
     */
    private static final String TAG = "MediaAdLoader";
    @NonNull
    private final Context context;
    @NonNull
    private final String adTagUrl;
    /**
     * Holds the Builder itself, not a copy of its values. Language, muted and the content progress
     * provider are read in requestAds, and preload, timeout and the UI flags in
     * onAdsManagerLoaded, so each load uses what the Builder holds at that moment.
     */
    @NonNull
    private final BeesMediaAdLoader.Builder options;
    @NonNull
    private final MediaAdListener listener;
    @Nullable
    private MediaAdEventListener adEventListener;
    /**
     * Receives the IMA settings, the request and the rendering settings, each after the Builder's
     * values are applied and before use, so whatever it sets wins.
     */
    @Nullable
    private MediaAdOptionsCallback adOptionsCallback;
    // State of the current load.
    private ViewGroup container;
    /**
     * A fresh bridge from each load; requestAds hands it to IMA as the display container's player.
     */
    private PlayerBridge player;
    /**
     * Replaced by each load; destroy stops the current one.
     */
    @Nullable
    private AdsMediaLoader targetingLoader;
    // Held so the IMA loader lives as long as its request.
    @Nullable
    private AdsLoader adsLoader;
    /**
     * Set when IMA's load succeeds, so destroy can reach it even before LOADED.
     */
    @Nullable
    private AdsManager adsManager;
    /**
     * null from the start of load until LOADED; onAdError uses this to tell a failed load from a
     * failure during playback.
     */
    @Nullable
    private BeesMediaAd ad;
    /**
     * Never cleared: once destroy has run, requestAds returns at once for any later load as well.
     */
    private boolean destroyed;

    /**
     * @param waterfallAdUnitIds not used: no caller has a waterfall (BeesMediaAdLoader passes an
     *                           empty one), so only the tag's own ad unit is requested
     */
    public MediaAdLoader(@NonNull Context context, @NonNull String adTagUrl,
                         @NonNull Map<String, String> waterfallAdUnitIds,
                         @NonNull BeesMediaAdLoader.Builder options,
                         @NonNull MediaAdListener listener) {
        this.context = context;
        this.adTagUrl = adTagUrl;
        this.options = options;
        this.listener = listener;
    }

    public void setAdEventListener(@Nullable MediaAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setAdOptionsCallback(@Nullable MediaAdOptionsCallback adOptionsCallback) {
        this.adOptionsCallback = adOptionsCallback;
    }

    /**
     * The ad of the last load, once IMA has loaded it.
     */
    @Nullable
    public BeesMediaAd getAd() {
        return ad;
    }

    @UiThread
    public void load(@NonNull ViewGroup container, @NonNull MediaAdPlayer mediaAdPlayer) {
        this.container = container;
        // The bridge registers with the app's player only when IMA adds its first callback.
        this.player = new PlayerBridge(mediaAdPlayer);
        // Reset so that an error before the new LOADED is reported as a load failure, not as an ad
        // error.
        this.ad = null;
        targetingLoader = new AdsMediaLoader(context, adTagUrl);
        // The targeting may come on a worker thread; IMA is only used on the main thread.
        targetingLoader.setLoadCallback(targeting -> TaskManager.getInstance().runMainThread(
                () -> requestAds(targeting)));
        // load itself makes no IMA call; IMA work starts in requestAds when the targeting callback
        // runs.
        targetingLoader.loadAd();
    }

    /**
     * Stops the ad and drops every answer still on its way.
     */
    public void destroy() {
        AdsLog.iTag(TAG, "Ad(adTagUrl=%s) destroy", adTagUrl);
        // Set first, so a targeting answer, request failure or loaded manager arriving afterwards
        // returns without effect.
        destroyed = true;
        if (targetingLoader != null) {
            targetingLoader.destroy();
        }
        if (adsManager != null) {
            adsManager.destroy();
        }
        ad = null;
    }

    private void requestAds(@Nullable Map<String, Object> targeting) {
        // A targeting answer that arrives after destroy makes no request.
        if (destroyed) {
            return;
        }
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = factory.createImaSdkSettings();
        // A null language leaves IMA's default.
        if (options.getLanguage() != null) {
            settings.setLanguage(options.getLanguage());
        }
        if (adOptionsCallback != null) {
            // Called after the language is set, so the callback sees it and can change it.
            adOptionsCallback.onAdsSetting(settings);
        }
        // The display container joins the app's container with the PlayerBridge, so IMA draws its
        // UI in that container and plays video through the app's player.
        adsLoader = factory.createAdsLoader(context, settings,
                ImaSdkFactory.createAdDisplayContainer(container, player));
        // Both listeners are attached before requestAds, so neither answer to the request can be
        // missed.
        adsLoader.addAdErrorListener(event -> onRequestFailed(event.getError()));
        adsLoader.addAdsLoadedListener(event -> onAdsManagerLoaded(event.getAdsManager()));

        AdsRequest request = factory.createAdsRequest();
        // Null or empty targeting sends the tag unchanged; otherwise withTargeting merges the
        // pairs into cust_params.
        request.setAdTagUrl(targeting == null || targeting.isEmpty() ? adTagUrl
                : withTargeting(adTagUrl, targeting));
        request.setAdWillPlayMuted(options.isMuted());
        MediaContentProgressProvider provider = options.getContentProgressProvider();
        if (provider != null) {
            // Adapted on every call: each time IMA asks, the app's current content progress is
            // read and copied into a VideoProgressUpdate.
            request.setContentProgressProvider(() -> toVideoProgress(provider.getContentProgress()));
        }
        if (adOptionsCallback != null) {
            // Last step before sending, so the callback can override the URL, the muted flag or
            // the provider set above.
            adOptionsCallback.onAdsRequest(request);
        }
        // Logs the URL actually requested, after the targeting and the callback have had their
        // say.
        AdsLog.iTag(TAG, "Ad(adTagUrl=%s) requestAds: %s", adTagUrl, request.getAdTagUrl());
        adsLoader.requestAds(request);
    }

    private void onRequestFailed(@NonNull AdError error) {
        if (destroyed) {
            return;
        }
        AdsLog.iTag(TAG, "Ad(adTagUrl=%s) request failed: %s", adTagUrl, error.getMessage());
        // Ends the load with onAdLoadFailed, carrying only IMA's message text.
        listener.onAdLoadFailed(AdsError.createGoogleAdError(error.getMessage()));
    }

    private void onAdsManagerLoaded(@NonNull AdsManager manager) {
        if (destroyed) {
            return;
        }
        adsManager = manager;
        // Both listeners are attached before init, so the events that follow init reach onAdError
        // and onAdEvent.
        manager.addAdErrorListener(event -> onAdError(event.getError()));
        manager.addAdEventListener(event -> onAdEvent(manager, event));

        AdsRenderingSettings settings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
        settings.setEnablePreloading(options.isPreload());
        // Applied only when positive: 8000 sets 8 s, while the default 0 keeps IMA's own timeout.
        if (options.getLoadTimeout() > 0) {
            settings.setLoadVideoTimeout(options.getLoadTimeout());
        }
        // Starts empty and gains one element per enabled flag: the defaults give COUNTDOWN and
        // AD_ATTRIBUTION, and both flags off give an empty set.
        Set<UiElement> uiElements = EnumSet.noneOf(UiElement.class);
        if (options.isCountdown()) {
            uiElements.add(UiElement.COUNTDOWN);
        }
        if (options.isAdLabel()) {
            uiElements.add(UiElement.AD_ATTRIBUTION);
        }
        settings.setUiElements(uiElements);
        if (adOptionsCallback != null) {
            // Called before init, so its changes to the settings take effect.
            adOptionsCallback.onAdsRender(settings);
        }
        manager.init(settings);
    }

    private void onAdError(@NonNull AdError error) {
        AdsLog.iTag(TAG, "Ad(adTagUrl=%s) error: %s", adTagUrl, error.getMessage());
        // Before LOADED the ad never became ready, so this ends the load.
        if (ad == null) {
            listener.onAdLoadFailed(AdsError.createGoogleAdError(error.getMessage()));
        } else {
            listener.onAdError(AdsError.createGoogleAdError(error.getMessage()));
        }
    }

    private void onAdEvent(@NonNull AdsManager manager, @NonNull AdEvent event) {
        AdsLog.iTag(TAG, "Ad(adTagUrl=%s) event: %s", adTagUrl, event.getType());
        switch (event.getType()) {
            case LOADED:
                // The BeesMediaAd given to the app only forwards to this AdsManager, so start,
                // pause, resume and destroy act on the IMA ad directly; a second LOADED would
                // replace ad with a new wrapper.
                ad = new BeesMediaAd() {
                    @Override
                    public void start() {
                        manager.start();
                    }

                    @Override
                    public void pause() {
                        manager.pause();
                    }

                    @Override
                    public void resume() {
                        manager.resume();
                    }

                    @Override
                    public void destroy() {
                        manager.destroy();
                    }
                };
                listener.onAdLoadSuccess(ad);
                break;
            case CONTENT_PAUSE_REQUESTED:
                listener.onContentPause();
                break;
            case STARTED:
                // One STARTED event gives two listener calls, onAdShowing first and then
                // onAdStarted.
                listener.onAdShowing();
                listener.onAdStarted();
                break;
            case AD_PROGRESS:
                // Progress is read from the manager when the event arrives; both values are in
                // milliseconds, for example 2500 and 5000 half way through a 5 s ad.
                VideoProgressUpdate progress = manager.getAdProgress();
                listener.onAdProgress(progress.getCurrentTimeMs(), progress.getDurationMs());
                break;
            case PAUSED:
                listener.onAdPaused();
                break;
            case RESUMED:
                listener.onAdResumed();
                break;
            case TAPPED:
                listener.onAdTapped();
                break;
            case CLICKED:
                listener.onAdClicked();
                break;
            case SKIPPED:
                listener.onAdSkipped();
                break;
            case COMPLETED:
                listener.onAdCompleted();
                break;
            case CONTENT_RESUME_REQUESTED:
                listener.onContentResume();
                break;
            case ALL_ADS_COMPLETED:
                listener.onAdAllCompleted();
                break;
            // Any other IMA event type reaches only the raw event listener below.
            default:
                break;
        }
        // The raw event comes after the listener, so an ad loaded on LOADED is already known.
        if (adEventListener != null) {
            adEventListener.onAdEvent(event);
        }
    }

    /**
     * url with the targeting pairs appended to its cust_params, e.g. cust_params "a=1" +
     * {hb_pb: 1.00} gives "a=1&hb_pb=1.00"; the other parameters stay as written. The url has a
     * query: targeting comes only for a tag with "iu".
     */
    @NonNull
    private static String withTargeting(@NonNull String url, @NonNull Map<String, Object> targeting) {
        Uri uri = Uri.parse(url);
        // getQueryParameter decodes the value, so the existing pairs are rebuilt in plain form
        // here and encoded again below; it returns null when the tag has no cust_params.
        String existing = uri.getQueryParameter("cust_params");
        StringBuilder params = new StringBuilder(existing == null ? "" : existing);
        for (Map.Entry<String, Object> entry : targeting.entrySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            // Each value is appended with its toString, in the map's iteration order, not yet
            // encoded.
            params.append(entry.getKey()).append('=').append(entry.getValue());
        }
        StringBuilder query = new StringBuilder();
        // Keeps every other pair in its encoded form and drops empty pairs and the old
        // cust_params. For example, iu=/1/a&cust_params=a%3D1&sz=640x480 keeps
        // "iu=/1/a&sz=640x480&".
        for (String pair : uri.getEncodedQuery().split("&")) {
            if (!pair.isEmpty() && !pair.startsWith("cust_params=")) {
                query.append(pair).append('&');
            }
        }
        // cust_params goes last and is encoded as a single value, so "a=1&hb_pb=1.00" becomes
        // a%3D1%26hb_pb%3D1.00 and its inner & cannot split the outer query.
        query.append("cust_params=").append(Uri.encode(params.toString()));
        return uri.buildUpon().encodedQuery(query.toString()).build().toString();
    }

    @NonNull
    private static VideoProgressUpdate toVideoProgress(@NonNull MediaProgressUpdate progress) {
        // Copies the two millisecond values across between the app's progress type and IMA's.
        return new VideoProgressUpdate(progress.getCurrentTimeMs(), progress.getDurationMs());
    }

    /**
     * The IMA VideoAdPlayer that plays through the app's MediaAdPlayer. The app's player is
     * listened to only while IMA listens to this one.
     */
    private final class PlayerBridge implements VideoAdPlayer, MediaAdPlayer.MediaAdPlayerCallback {
        @NonNull
        private final MediaAdPlayer player;
        /**
         * IMA's callbacks; the bridge is registered with the app's player exactly while this list
         * is non-empty.
         */
        private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
        /**
         * The media IMA loaded last. Every event from the app's player reaches IMA with it, and it
         * is null until the first loadAd.
         */
        @Nullable
        private AdMediaInfo media;

        PlayerBridge(@NonNull MediaAdPlayer player) {
            this.player = player;
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            // Only the first IMA callback registers the bridge, so the app's player holds it once
            // however many callbacks IMA adds.
            if (callbacks.isEmpty()) {
                player.addCallback(this);
            }
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            callbacks.remove(callback);
            // Unregisters when the list empties, even if the callback removed was never in it.
            if (callbacks.isEmpty()) {
                player.removeCallback(this);
            }
        }

        @Override
        public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
            media = adMediaInfo;
            // Only the media URL reaches the app's player; the pod info is not passed on.
            player.loadAd(adMediaInfo.getUrl());
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
            // The AdMediaInfo argument is ignored: the app's player acts on whatever it loaded
            // last, and the same holds for pause and stop.
            player.playAd();
        }

        @Override
        public void pauseAd(AdMediaInfo adMediaInfo) {
            player.pauseAd();
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
            player.stopAd();
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return toVideoProgress(player.getAdProgress());
        }

        @Override
        public void onPlay() {
            forward(callback -> callback.onPlay(media));
            // IMA is told first, then the listener hears onAdPlaying; onResume does the same,
            // while onPause, onEnded and onError reach IMA only.
            listener.onAdPlaying();
        }

        @Override
        public void onPause() {
            forward(callback -> callback.onPause(media));
        }

        @Override
        public void onResume() {
            forward(callback -> callback.onResume(media));
            listener.onAdPlaying();
        }

        @Override
        public void onEnded() {
            forward(callback -> callback.onEnded(media));
        }

        @Override
        public void onError() {
            forward(callback -> callback.onError(media));
        }

        @Override
        public void onAdProgress(@NonNull MediaProgressUpdate progress) {
            forward(callback -> callback.onAdProgress(media, toVideoProgress(progress)));
        }

        private void forward(@NonNull Consumer<VideoAdPlayerCallback> call) {
            // A copy, because IMA removes its callback on the end of the ad.
            for (VideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                call.accept(callback);
            }
        }
    }
}
