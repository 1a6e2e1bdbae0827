// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
//
// Plays its one ad through the app's VideoAdPlayer and reports it as AdEvents:
//  init: LOADED (the video is loaded on the player first when preloading is on);
//  start: CONTENT_PAUSE_REQUESTED, then playAd; the player's callbacks then give STARTED (onPlay),
//  AD_PROGRESS (onAdProgress), PAUSED / RESUMED (onPause / onResume), and on onEnded COMPLETED,
//  CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED; a player onError gives an AdErrorEvent instead.
//  pause / resume ask the player to pause / play; destroy stops the ad and stops listening.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public final class AdsManager {
    private final VideoAdPlayer player;
    private final AdMediaInfo media;
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private boolean preloaded;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay(AdMediaInfo adMediaInfo) {
            fire(AdEvent.AdEventType.STARTED);
        }

        @Override
        public void onPause(AdMediaInfo adMediaInfo) {
            fire(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume(AdMediaInfo adMediaInfo) {
            fire(AdEvent.AdEventType.RESUMED);
        }

        @Override
        public void onEnded(AdMediaInfo adMediaInfo) {
            player.removeCallback(this);
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            player.removeCallback(this);
            AdErrorEvent event = new AdErrorEvent(new AdError("Video player error: " + adMediaInfo.getUrl()));
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
        }

        @Override
        public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {
            fire(AdEvent.AdEventType.AD_PROGRESS);
        }
    };

    AdsManager(VideoAdPlayer player, AdMediaInfo media) {
        this.player = player;
        this.media = media;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        player.addCallback(callback);
        preloaded = settings != null && settings.enablePreloading;
        if (preloaded) {
            player.loadAd(media, null);
        }
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        if (!preloaded) {
            player.loadAd(media, null);
        }
        player.playAd(media);
    }

    public void pause() {
        player.pauseAd(media);
    }

    public void resume() {
        player.playAd(media);
    }

    public void destroy() {
        player.removeCallback(callback);
        player.stopAd(media);
    }

    public VideoProgressUpdate getAdProgress() {
        return player.getAdProgress();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }
}
