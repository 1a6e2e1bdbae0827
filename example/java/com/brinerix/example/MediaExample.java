/*
 * Builds an in-stream loader for AD_TAG (muted, English, load timeout 8000), prints the IMA
 * settings, the request's ad tag and every IMA event, and loads into a fresh container with the
 * local Player. Once an ad loads, the example drives playback itself: start, advance 1000 ms,
 * pause, resume, advance another 1000 ms, then signal the end. Player forwards each of these steps
 * to the callbacks the SDK registered on it. loaded and done are one-element arrays written by the
 * listener and polled by waitFor; done is set on load failure, ad error or all-completed.
 */
package com.brinerix.example;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.brinerix.sdk.ads.BeesMediaAdLoader;
import com.brinerix.sdk.listener.BeesMediaAdListener;
import com.brinerix.sdk.listener.BeesMediaAdOptionsCallback;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An in-stream video ad for the in-stream unit's ad tag, played through a small MediaAdPlayer: the
 * ad starts, plays two seconds, is paused and resumed, and ends. Prints every callback, every IMA
 * event and the ad tag that went to IMA (the bid's targeting is in its cust_params).
 */
public class MediaExample implements ExampleRun.Step {

    /**
     * The ad tag the loader is built with; onAdsRequest prints the tag the request actually
     * carries.
     */
    private static final String AD_TAG = "https://ads.example/gampad/ads?iu=/6499/example/in-stream"
            + "&sz=640x480&output=vast";

    @Override
    public void run(ExampleActivity activity) {
        FrameLayout container = activity.addAdContainer();
        Player player = new Player();
        BeesMediaAd[] loaded = new BeesMediaAd[1];
        boolean[] done = new boolean[1];

        BeesMediaAdLoader loader = new BeesMediaAdLoader.Builder(activity, AD_TAG)
                .setMuted(true)
                .setLanguage("en")
                .setLoadTimeout(8000)
                .build();
        loader.setAdOptionsCallback(new BeesMediaAdOptionsCallback() {
            @Override
            public void onAdsSetting(Object imaSdkSettings) {
                print("onAdsSetting %s", imaSdkSettings);
            }

            @Override
            public void onAdsRequest(Object adsRequest) {
                // The cast assumes the Object is an IMA AdsRequest; anything else throws
                // ClassCastException.
                print("ad tag to IMA: %s", ((AdsRequest) adsRequest).getAdTagUrl());
            }

            @Override
            public void onAdsRender(Object adsRenderingSettings) {
                print("onAdsRender %s", adsRenderingSettings);
            }
        });
        loader.setAdEventListener(event -> print("IMA event %s", event));
        loader.setAdListener(new BeesMediaAdListener() {
            @Override
            public void onAdLoadSuccess(@NonNull BeesMediaAd ad) {
                print("onAdLoadSuccess");
                // Only stores the ad; playback starts after the wait below sees it.
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadFailed(@NonNull AdsError error) {
                print("onAdLoadFailed %s", error);
                // Ends the wait below without an ad, so run returns before playback.
                done[0] = true;
            }

            @Override
            public void onAdShowing() {
                print("onAdShowing");
            }

            @Override
            public void onAdStarted() {
                print("onAdStarted");
            }

            @Override
            public void onAdPlaying() {
                print("onAdPlaying");
            }

            @Override
            public void onAdPaused() {
                print("onAdPaused");
            }

            @Override
            public void onAdResumed() {
                print("onAdResumed");
            }

            @Override
            public void onAdProgress(long position, long duration) {
                print("onAdProgress %d/%d ms", position, duration);
            }

            @Override
            public void onAdTapped() {
                print("onAdTapped");
            }

            @Override
            public void onAdClicked() {
                print("onAdClicked");
            }

            @Override
            public void onAdSkipped() {
                print("onAdSkipped");
            }

            @Override
            public void onAdCompleted() {
                print("onAdCompleted");
            }

            @Override
            public void onAdAllCompleted() {
                print("onAdAllCompleted");
                // The normal end of playback, which the final wait looks for.
                done[0] = true;
            }

            @Override
            public void onAdError(AdsError error) {
                print("onAdError %s", error);
                done[0] = true;
            }

            @Override
            public void onContentPause() {
                print("onContentPause");
            }

            @Override
            public void onContentResume() {
                print("onContentResume");
            }
        });
        loader.loadAd(container, player);
        // Ends as soon as an ad is stored or done is set, or after 20 s.
        ExampleRun.waitFor(() -> loaded[0] != null || done[0], 20000);
        print("isReady=%s", loader.isReady());
        // Without a loaded ad there is nothing to play.
        if (loaded[0] == null) {
            return;
        }

        loaded[0].start();
        // Moves the position from 0 to 1000 and reports 1000/2000 ms; the second call moves it to
        // 2000/2000.
        player.playFor(1000);
        loaded[0].pause();
        loaded[0].resume();
        player.playFor(1000);
        // Sends onEnded to every registered callback, then waits up to 5 s for all-completed or an
        // error.
        player.end();
        ExampleRun.waitFor(() -> done[0], 5000);
        print("isReady=%s", loader.isReady());
        loader.destroy();
    }

    private static void print(String format, Object... args) {
        ExampleRun.print("in-stream: " + format, args);
    }

    /**
     * Plays the ad it is given without decoding it: the example moves its position on.
     */
    private static final class Player implements MediaAdPlayer {
        /**
         * Reported as the duration with every progress update.
         */
        private static final long DURATION_MS = 2000;
        /**
         * Filled by the SDK through addCallback; each player event goes to every entry here.
         */
        private final List<MediaAdPlayerCallback> callbacks = new ArrayList<>();
        /**
         * False until the first playAd; it decides between onPlay and onResume.
         */
        private boolean played;
        private long position;

        @Override
        public void addCallback(@NonNull MediaAdPlayerCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(@NonNull MediaAdPlayerCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void loadAd(@NonNull String url) {
            print("player: loadAd %s", url);
        }

        @Override
        public void playAd() {
            print("player: playAd");
            // The first playAd sends onPlay; a later one, for example after pauseAd, sends
            // onResume.
            each(played ? MediaAdPlayerCallback::onResume : MediaAdPlayerCallback::onPlay);
            played = true;
        }

        @Override
        public void pauseAd() {
            print("player: pauseAd");
            each(MediaAdPlayerCallback::onPause);
        }

        @Override
        public void stopAd() {
            print("player: stopAd");
        }

        @NonNull
        @Override
        public MediaProgressUpdate getAdProgress() {
            // Before any playAd it reports the not-ready constant; after that, e.g. 1000/2000 ms.
            return played ? new MediaProgressUpdate(position, DURATION_MS) : MediaProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        void playFor(long ms) {
            // Clamped to the duration: 1500 + 1000 gives 2000, not 2500.
            position = Math.min(DURATION_MS, position + ms);
            // If playAd was never called, the progress sent is VIDEO_TIME_NOT_READY.
            each(callback -> callback.onAdProgress(getAdProgress()));
        }

        void end() {
            each(MediaAdPlayerCallback::onEnded);
        }

        /**
         * Applies call to each registered callback in registration order.
         */
        private void each(Consumer<MediaAdPlayerCallback> call) {
            // A copy: the SDK stops listening when the ad ends.
            for (MediaAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                call.accept(callback);
            }
        }
    }
}
