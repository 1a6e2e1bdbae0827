/*
 * Tests the in-stream media ad loader against a local AdsServer with a scripted MediaAdPlayer. It
 * logs each BeesMediaAdListener callback in calls and each ad tag URL passed into the ads request
 * in tags. load sets the options callback and the listener before calling loadAd, and waitFor
 * polls while idling the main looper so that posted callbacks are delivered. Player keeps the URL
 * it is loaded with and passes play, pause, progress, end and error to every registered callback,
 * so each test steps playback by hand and checks the exact order of callbacks. There is no
 * per-test reset: only the uninitialized test clears the SDK itself.
 */
package com.brinerix.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.listener.BeesMediaAdListener;
import com.brinerix.sdk.listener.BeesMediaAdOptionsCallback;
import com.brinerix.sdk.listener.OnSdkInitializationListener;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;
import org.tellevo.ads.server.AdsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** In-stream ads through BeesMediaAdLoader, over the server and IMA stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BeesMediaAdTest {
    /**
     * Base tag, which includes an iu ad unit; a loaded tag must begin with it followed by
     * "&cust_params=", while a tag without iu makes no bid request.
     */
    private static final String TAG = "https://ads.example/gampad/ads?iu=/6499/example/in-stream&sz=640x480";
    private static AdsServer server;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One player per test instance; the loader registers its callbacks on it.
     */
    private final Player player = new Player();
    private final List<String> calls = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    /**
     * Set by Listener when a load succeeds; waiting for it to be non-null marks a completed load.
     */
    private BeesMediaAd ad;
    /**
     * Holds the latest load or playback error; imaErrorsReachLoadFailedAndAdError clears it
     * between phases.
     */
    private AdsError error;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loadsWithBidTargetingAndPlaysToCompletion() {
        initSdk();
        BeesMediaAdLoader loader = load(TAG);
        waitFor(() -> ad != null);

        assertTrue(loader.isReady());
        // Exactly one ads request was built.
        assertEquals(1, tags.size());
        assertTrue(tags.get(0), tags.get(0).startsWith(TAG + "&cust_params="));
        String custParams = android.net.Uri.parse(tags.get(0)).getQueryParameter("cust_params");
        // The bid's price and bidder are appended as the cust_params query parameter.
        assertTrue(custParams, custParams.contains("brx_pb=3.00") && custParams.contains("brx_bidder=brx"));
        // The player is loaded with the same URL that went into the request.
        assertEquals(tags.get(0), player.url);

        // start logs contentPause, showing and started, and the first playAd gives onPlay, which
        // logs playing.
        ad.start();
        // Duration is fixed at 5000 in Player, so this logs "progress 1000/5000".
        player.progress(1000);
        ad.pause();
        // played is now true, so this playAd sends onResume, which logs resumed and then playing.
        ad.resume();
        // onEnded logs completed, contentResume and allCompleted, in that order.
        player.end();
        assertEquals(List.of("loaded", "contentPause", "showing", "started", "playing",
                "progress 1000/5000", "paused", "resumed", "playing", "completed",
                "contentResume", "allCompleted"), calls);
        assertFalse(loader.isReady());
    }

    @Test
    public void loadBeforeInitializationFailsWithSdkNotInitialized() throws Exception {
        // The SDK is process-wide: start from a fresh, uninitialized one.
        CommonTestSupport.resetSdk();
        BeesMediaAdLoader loader = load(TAG);

        // There is no wait before this check, so the failure is already delivered by the time load
        // returns.
        assertEquals(AdsError.createSdkNotInitializeError().getErrorCode(), error.getErrorCode());
        assertEquals(List.of("loadFailed"), calls);
        assertFalse(loader.isReady());
    }

    @Test
    public void tagWithoutAdUnitLoadsWithoutTargeting() {
        initSdk();
        // Counts bid requests before the load, because the shared server keeps requests from
        // earlier tests.
        int bidRequests = server.getBidRequests().size();
        String tag = "https://ads.example/gampad/ads?sz=640x480";
        load(tag);
        waitFor(() -> ad != null);

        // The tag reaches the request unchanged, with no cust_params added.
        assertEquals(List.of(tag), tags);
        // No bid request was sent for a tag without an ad unit.
        assertEquals(bidRequests, server.getBidRequests().size());
    }

    @Test
    public void imaErrorsReachLoadFailedAndAdError() {
        initSdk();
        // A malformed tag ends in onAdLoadFailed and nothing else.
        load("not-an-ad-tag");
        waitFor(() -> error != null);
        assertEquals(List.of("loadFailed"), calls);

        // Clears both logs, so the second half checks only its own callbacks and a newly set
        // error.
        error = null;
        calls.clear();
        load(TAG);
        waitFor(() -> ad != null);
        ad.start();
        // Sends onError to every registered player callback after playback has started.
        player.each(MediaAdPlayer.MediaAdPlayerCallback::onError);
        assertEquals(List.of("loaded", "contentPause", "showing", "started", "playing", "error"), calls);
        assertNotNull(error);
    }

    @Test
    public void secondLoadWhileLoadingIsDropped() {
        initSdk();
        BeesMediaAdLoader loader = load(TAG);
        // A second loadAd on the same loader while the first load is still running.
        loader.loadAd(new FrameLayout(context), player);
        waitFor(() -> ad != null);
        // Runs any remaining main-looper work, so a late second result would already be logged.
        ShadowLooper.idleMainLooper();

        // Only one ads request was built, and only one success was reported.
        assertEquals(1, tags.size());
        assertEquals(List.of("loaded"), calls);
    }

    private void initSdk() {
        // A one-element array lets the anonymous listener set a flag that waitFor can read.
        boolean[] done = new boolean[1];
        BeesSdk.getInstance(context, "brx10001").initialize(new OnSdkInitializationListener() {
            @Override
            public void onInitializeSuccess() {
                done[0] = true;
            }

            @Override
            public void onInitializeFailed(AdsError error) {
                throw new AssertionError("init failed: " + error);
            }
        });
        waitFor(() -> done[0]);
    }

    private BeesMediaAdLoader load(String tag) {
        // The 5000 ms load timeout is half of waitFor's 10-second limit.
        BeesMediaAdLoader loader = new BeesMediaAdLoader.Builder(context, tag).setLoadTimeout(5000).build();
        loader.setAdOptionsCallback(new BeesMediaAdOptionsCallback() {
            @Override
            public void onAdsSetting(Object imaSdkSettings) {
            }

            @Override
            public void onAdsRequest(Object adsRequest) {
                // The request arrives as an Object; the cast to the IMA AdsRequest lets the test
                // record the final tag URL, including any cust_params.
                tags.add(((AdsRequest) adsRequest).getAdTagUrl());
            }

            @Override
            public void onAdsRender(Object adsRenderingSettings) {
            }
        });
        loader.setAdListener(new Listener());
        loader.loadAd(new FrameLayout(context), player);
        return loader;
    }

    /**
     * Polls for up to 10 seconds; each round runs due main-looper tasks so callbacks posted to the
     * main thread run, then sleeps 5 ms so background work can progress.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Plays at once what it is asked to, and reports what the test tells it. */
    private static final class Player implements MediaAdPlayer {
        /**
         * Callbacks registered by the loader; they are called in the order they were added.
         */
        final List<MediaAdPlayerCallback> callbacks = new ArrayList<>();
        String url;
        /**
         * false until the first playAd, which tells the first play (onPlay) apart from later ones
         * (onResume).
         */
        boolean played;
        /**
         * Current position, reported with the fixed 5000 duration.
         */
        long position;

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
            this.url = url;
        }

        @Override
        public void playAd() {
            each(played ? MediaAdPlayerCallback::onResume : MediaAdPlayerCallback::onPlay);
            played = true;
        }

        @Override
        public void pauseAd() {
            each(MediaAdPlayerCallback::onPause);
        }

        @Override
        public void stopAd() {
        }

        @NonNull
        @Override
        public MediaProgressUpdate getAdProgress() {
            return new MediaProgressUpdate(position, 5000);
        }

        void progress(long position) {
            this.position = position;
            // Stores the position first, so getAdProgress reports it to every callback.
            each(callback -> callback.onAdProgress(getAdProgress()));
        }

        void end() {
            each(MediaAdPlayerCallback::onEnded);
        }

        void each(Consumer<MediaAdPlayerCallback> call) {
            // Iterates over a copy, so a callback that removes itself during delivery does not
            // break the loop.
            for (MediaAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                call.accept(callback);
            }
        }
    }

    /**
     * Logs each media callback under a short name and also stores the loaded ad and any error in
     * fields that the tests wait on.
     */
    private final class Listener implements BeesMediaAdListener {
        @Override
        public void onAdLoadSuccess(@NonNull BeesMediaAd loaded) {
            calls.add("loaded");
            ad = loaded;
        }

        @Override
        public void onAdLoadFailed(@NonNull AdsError loadError) {
            calls.add("loadFailed");
            error = loadError;
        }

        @Override
        public void onAdShowing() {
            calls.add("showing");
        }

        @Override
        public void onAdPlaying() {
            calls.add("playing");
        }

        @Override
        public void onAdStarted() {
            calls.add("started");
        }

        @Override
        public void onAdPaused() {
            calls.add("paused");
        }

        @Override
        public void onAdResumed() {
            calls.add("resumed");
        }

        @Override
        public void onAdProgress(long position, long duration) {
            calls.add("progress " + position + "/" + duration);
        }

        @Override
        public void onAdTapped() {
            calls.add("tapped");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdSkipped() {
            calls.add("skipped");
        }

        @Override
        public void onAdCompleted() {
            calls.add("completed");
        }

        @Override
        public void onAdAllCompleted() {
            calls.add("allCompleted");
        }

        @Override
        public void onAdError(AdsError adError) {
            calls.add("error");
            error = adError;
        }

        @Override
        public void onContentPause() {
            calls.add("contentPause");
        }

        @Override
        public void onContentResume() {
            calls.add("contentResume");
        }
    }
}
