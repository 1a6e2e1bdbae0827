package org.tellevo.ads.core.ad.media;

import androidx.annotation.NonNull;

/**
 * The app's video player that in-stream ads are played through. The SDK tells it which ad video to
 * load and when to play, pause or stop it; the player reports back to every callback added.
 */
public interface MediaAdPlayer {

    void addCallback(@NonNull MediaAdPlayerCallback callback);

    void removeCallback(@NonNull MediaAdPlayerCallback callback);

    /**
     * Prepares the ad video at url; it plays only on playAd.
     */
    void loadAd(@NonNull String url);

    /**
     * Starts the loaded ad, or resumes it after pauseAd.
     */
    void playAd();

    void pauseAd();

    void stopAd();

    @NonNull
    MediaProgressUpdate getAdProgress();

    interface MediaAdPlayerCallback {

        /**
         * The ad started playing for the first time.
         */
        void onPlay();

        void onPause();

        /**
         * The ad plays again after a pause.
         */
        void onResume();

        void onEnded();

        void onError();

        void onAdProgress(@NonNull MediaProgressUpdate progress);
    }
}
