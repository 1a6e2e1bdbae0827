/*
 * Adapts an IMA VideoAdPlayer, which the app handed to TradPlus, to the SDK's MediaAdPlayer
 * interface, so the SDK can drive in-stream playback through it. Each SDK callback is wrapped in
 * an IMA callback, and the map keeps that pairing so removal can find the registered wrapper.
 * loadAd must come first: the AdMediaInfo it builds is the handle that playAd, pauseAd and stopAd
 * pass back to the player. IMA progress is copied into the SDK's progress type.
 */
package com.tradplus.ads.brinerix;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashMap;
import java.util.Map;

import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;

/**
 * Plays the SDK's in-stream ads through an IMA VideoAdPlayer the app handed to TradPlus.
 */
public class BrinerixVideoAdPlayer implements MediaAdPlayer {

    /**
     * The app's IMA player. All playback calls and callback registrations are forwarded to it.
     */
    private final VideoAdPlayer mPlayer;
    /**
     * Maps each SDK callback to the IMA wrapper registered on the player, so removeCallback can
     * unregister that exact object. Adding one callback twice replaces its entry, so only the
     * later wrapper is found on removal.
     */
    private final Map<MediaAdPlayerCallback, VideoAdPlayer.VideoAdPlayerCallback> mCallbacks = new HashMap<>();
    /**
     * Set by loadAd and passed to every later play, pause and stop call. It is null before the
     * first load.
     */
    private AdMediaInfo mAdMediaInfo;

    public BrinerixVideoAdPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    @Override
    public void addCallback(MediaAdPlayerCallback callback) {
        // Each IMA event drops the AdMediaInfo argument and calls the matching SDK method.
        VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onPlay(AdMediaInfo adMediaInfo) {
                callback.onPlay();
            }

            @Override
            public void onPause(AdMediaInfo adMediaInfo) {
                callback.onPause();
            }

            @Override
            public void onResume(AdMediaInfo adMediaInfo) {
                callback.onResume();
            }

            @Override
            public void onEnded(AdMediaInfo adMediaInfo) {
                callback.onEnded();
            }

            @Override
            public void onError(AdMediaInfo adMediaInfo) {
                callback.onError();
            }

            @Override
            public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate progress) {
                // Current time and duration stay in milliseconds, for example 5000 of 30000.
                callback.onAdProgress(new MediaProgressUpdate(progress.getCurrentTimeMs(), progress.getDurationMs()));
            }
        };
        mCallbacks.put(callback, playerCallback);
        mPlayer.addCallback(playerCallback);
    }

    @Override
    public void removeCallback(MediaAdPlayerCallback callback) {
        // Removing the entry here makes a repeated remove, or a remove for a callback that was
        // never added, a no-op.
        VideoAdPlayer.VideoAdPlayerCallback playerCallback = mCallbacks.remove(callback);
        if (playerCallback != null) {
            mPlayer.removeCallback(playerCallback);
        }
    }

    @Override
    public void loadAd(String url) {
        // Each load builds a fresh AdMediaInfo around the URL, which replaces the one the earlier
        // calls used.
        mAdMediaInfo = new AdMediaInfo(url);
        // The second argument, which IMA uses for ad pod info, is passed as null.
        mPlayer.loadAd(mAdMediaInfo, null);
    }

    @Override
    public void playAd() {
        mPlayer.playAd(mAdMediaInfo);
    }

    @Override
    public void pauseAd() {
        mPlayer.pauseAd(mAdMediaInfo);
    }

    @Override
    public void stopAd() {
        mPlayer.stopAd(mAdMediaInfo);
    }

    @Override
    public MediaProgressUpdate getAdProgress() {
        VideoProgressUpdate progress = mPlayer.getAdProgress();
        // Until the player has progress to report, the SDK gets its not-ready constant.
        if (progress == null) {
            return MediaProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new MediaProgressUpdate(progress.getCurrentTimeMs(), progress.getDurationMs());
    }
}
