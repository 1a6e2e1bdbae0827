/*
 * Adapts the TradPlus video player that the app handed over to the SDK's MediaAdPlayer interface,
 * so the SDK can drive in-stream ad playback through it. Each SDK callback gets its own TradPlus
 * callback wrapper, and the map keeps that pairing so the same wrapper can be removed later.
 * loadAd must come first: it creates the media info that playAd, pauseAd and stopAd pass back to
 * the player. Progress from the player is copied into the SDK's progress type.
 */
package com.tradplus.ads.brinerix;

import com.tradplus.ads.base.bean.TPAdMediaInfo;
import com.tradplus.ads.base.common.TPVideoAdPlayer;
import com.tradplus.ads.base.common.TPVideoProgressUpdate;

import java.util.HashMap;
import java.util.Map;

import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;

/**
 * Plays the SDK's in-stream ads through the TradPlus video player the app handed over.
 */
public class BrinerixPlayerAdapter implements MediaAdPlayer {

    /**
     * The TradPlus player from the host. All playback calls and callback registrations are
     * forwarded to it.
     */
    private final TPVideoAdPlayer mPlayer;
    /**
     * Maps each SDK callback to the wrapper registered on the player. removeCallback needs the
     * same wrapper object, because a new wrapper would not match the registered one. Adding one
     * callback twice replaces its entry, so only the later wrapper can then be removed.
     */
    private final Map<MediaAdPlayerCallback, TPVideoAdPlayer.TPVideoAdPlayerCallback> mCallbacks = new HashMap<>();
    /**
     * Set by loadAd and passed to every later play, pause and stop call. It is null until loadAd
     * runs.
     */
    private TPAdMediaInfo mAdMediaInfo;

    public BrinerixPlayerAdapter(TPVideoAdPlayer player) {
        mPlayer = player;
    }

    @Override
    public void addCallback(MediaAdPlayerCallback callback) {
        // Each player event drops the media info and calls the matching SDK method.
        TPVideoAdPlayer.TPVideoAdPlayerCallback playerCallback = new TPVideoAdPlayer.TPVideoAdPlayerCallback() {
            @Override
            public void onPlay(TPAdMediaInfo adMediaInfo) {
                callback.onPlay();
            }

            @Override
            public void onPause(TPAdMediaInfo adMediaInfo) {
                callback.onPause();
            }

            @Override
            public void onResume(TPAdMediaInfo adMediaInfo) {
                callback.onResume();
            }

            @Override
            public void onEnded(TPAdMediaInfo adMediaInfo) {
                callback.onEnded();
            }

            @Override
            public void onError(TPAdMediaInfo adMediaInfo) {
                callback.onError();
            }

            @Override
            public void onAdProgress(TPAdMediaInfo adMediaInfo, TPVideoProgressUpdate progress) {
                // Millisecond position and duration are copied as they are, for example 3000 of
                // 15000.
                callback.onAdProgress(new MediaProgressUpdate(progress.getCurrentTimeMs(), progress.getDurationMs()));
            }
        };
        mCallbacks.put(callback, playerCallback);
        mPlayer.addCallback(playerCallback);
    }

    @Override
    public void removeCallback(MediaAdPlayerCallback callback) {
        // Removing the entry first means a second remove, or removing a callback that was never
        // added, finds null and does nothing.
        TPVideoAdPlayer.TPVideoAdPlayerCallback playerCallback = mCallbacks.remove(callback);
        if (playerCallback != null) {
            mPlayer.removeCallback(playerCallback);
        }
    }

    @Override
    public void loadAd(String url) {
        // A new media info is made for every load, which replaces the one used by earlier calls.
        mAdMediaInfo = new TPAdMediaInfo(url);
        // The second argument is passed as null.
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
        TPVideoProgressUpdate progress = mPlayer.getAdProgress();
        // Until the player reports progress, the SDK gets its not-ready constant instead of a
        // made-up time.
        if (progress == null) {
            return MediaProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new MediaProgressUpdate(progress.getCurrentTimeMs(), progress.getDurationMs());
    }
}
