/*
 * Runs interstitial, rewarded, rewarded interstitial and app open ads end to end under Robolectric
 * against a local AdsServer. In each test the load callback sets a Listener and shows the ad on a
 * built Activity straight away, then userClicksAndCloses clicks and closes the ad from
 * FullScreenAd.showing() and the full callback log is compared. initSdk resets the SDK before each
 * initialization. Other tests go below the public classes: FullscreenAdsManager for load and show
 * failures, and a FullScreenAdLoader subclass that captures the AdManagerAdRequest to read its
 * prebid custom targeting.
 */
package com.brinerix.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.callback.RewardedInterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.loader.FullScreenAdLoader;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.server.AdsServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Interstitial, rewarded, rewarded interstitial and app open ads through Google (stand-in), with
 * prebid from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdsTest {

    /**
     * Shared by every test; getBidRequests keeps growing, so bidTargetingReachesTheGoogleRequest
     * reads only the last entry.
     */
    private static AdsServer server;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A created and resumed Activity for show to present on; the loads themselves use the
        // application context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialLoadsShowsAndIsClosed() throws Exception {
        initSdk();
        BeesInterstitialAd.load(context, "brx-interstitial", new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd ad) {
                calls.add("loaded");
                // The listener is set before show, so displayed and the callbacks after it are
                // logged.
                ad.setAdListener(new Listener());
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorMessage());
            }
        });
        userClicksAndCloses();
        // An interstitial logs no rewarded between clicked and hidden.
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "hidden"), calls);
    }

    @Test
    public void rewardedEarnsItsReward() throws Exception {
        initSdk();
        BeesRewardedAd.load(context, "brx-rewarded", new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedAd ad) {
                calls.add("loaded");
                ad.setAdListener(new Listener());
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorMessage());
            }
        });
        userClicksAndCloses();
        // rewarded comes after clicked and before hidden.
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "rewarded", "hidden"), calls);
    }

    @Test
    public void rewardedInterstitialEarnsItsReward() throws Exception {
        initSdk();
        BeesRewardedInterstitialAd.load(context, "brx-rewarded-interstitial", new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedInterstitialAd ad) {
                calls.add("loaded");
                ad.setAdListener(new Listener());
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorMessage());
            }
        });
        userClicksAndCloses();
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "rewarded", "hidden"), calls);
    }

    @Test
    public void appOpenLoadsShowsAndIsClosed() throws Exception {
        initSdk();
        BeesAppOpenAd.load(context, "brx-app-open", new AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesAppOpenAd ad) {
                calls.add("loaded");
                ad.setAdListener(new Listener());
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorMessage());
            }
        });
        userClicksAndCloses();
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "hidden"), calls);
    }

    @Test
    public void failedGoogleLoadAndEarlyShowReachTheListener() throws Exception {
        initSdk();
        // The stand-in fails a blank Google ad unit id, which the public load refuses up front.
        FullscreenAdsManager failing = manager(" ");
        failing.loadAd();
        // Waits for the first callback, which here is the load failure.
        waitFor(() -> !calls.isEmpty());
        // The error message passes Google's text through after a "Google ad error: " prefix.
        assertEquals(List.of("loadFailed Google ad error: Invalid ad unit ID."), calls);

        calls.clear();
        // A new manager that has never loaded; showAd fails at once, with no wait.
        manager("brx-interstitial").showAd(activity);
        assertEquals(List.of("displayFailed " + AdsError.createAdNotReadyDisplayError().getErrorMessage()), calls);
    }

    @Test
    public void loadBeforeInitializationFails() throws Exception {
        // Takes the AdsSdk singleton out and puts it back in finally, so the SDK looks
        // uninitialized only for this one load call.
        Field instance = AdsSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object initialized = instance.get(null);
        instance.set(null, null);
        try {
            BeesInterstitialAd.load(context, "brx-interstitial", new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(BeesInterstitialAd ad) {
                    calls.add("loaded");
                }

                @Override
                public void onAdLoadFailed(AdsError error) {
                    calls.add("loadFailed " + error.getErrorCode());
                }
            });
        } finally {
            instance.set(null, initialized);
        }
        // Checked right after load with no wait, so the failure was delivered during the call.
        assertEquals(List.of("loadFailed " + AdsError.createSdkNotInitializeError().getErrorCode()), calls);
    }

    @Test
    public void bidTargetingReachesTheGoogleRequest() throws Exception {
        initSdk();
        // The server's bid for this unit gives brx_pb "1.20" and brx_bidder "brx".
        Bundle targeting = prebidTargeting("/6499/example/interstitial");
        assertEquals("1.20", targeting.getString("brx_pb"));
        assertEquals("brx", targeting.getString("brx_bidder"));

        // The last recorded bid request is the one prebidTargeting has just caused.
        JSONObject bidRequest = server.getBidRequests().get(server.getBidRequests().size() - 1);
        assertEquals("/6499/example/interstitial", bidRequest.getString("adunit_id"));
        assertEquals("brx10001", bidRequest.getJSONObject("app").getString("id"));
        assertEquals(BeesSdk.NAME, bidRequest.getJSONObject("ext").getString("source"));
        assertTrue(bidRequest.getJSONObject("regs").has("coppa"));

        // A unit the server has no bid for yields an empty targeting bundle.
        assertTrue(prebidTargeting("/6499/example/unknown").isEmpty());
    }

    /**
     * The custom targeting of the request a full-screen loader hands to Google after prebid.
     */
    private Bundle prebidTargeting(String googleAdUnitId) throws InterruptedException {
        // A one-element array lets the anonymous subclass hand the request out.
        AdManagerAdRequest[] request = new AdManagerAdRequest[1];
        // Overriding doLoad means no Google load runs; the request built after prebid is captured
        // instead.
        new FullScreenAdLoader(context, AdsChannel.GOOGLE, AdsFormat.INTERSTITIAL, googleAdUnitId) {
            @Override
            protected void doLoad(AdManagerAdRequest adRequest, GoogleAdLoadListener listener) {
                // doLoad is expected on the main thread; if it is not, the AssertionError is
                // thrown on that thread and request stays null, so the wait below times out.
                assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
                request[0] = adRequest;
            }
        }.load(null);
        // load is called with a null listener; the wait covers prebid finishing before doLoad
        // runs.
        waitFor(() -> request[0] != null);
        return request[0].getCustomTargeting();
    }

    private FullscreenAdsManager manager(String adUnitId) {
        // Built directly, so the ad unit id skips the up-front check that the public load
        // performs.
        FullscreenAdsManager manager = new FullscreenAdsManager(context, AdsFormat.INTERSTITIAL, adUnitId);
        manager.setListener(new AdsAdapterListener() {
            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorMessage());
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                calls.add("displayFailed " + error.getErrorMessage());
            }
        });
        return manager;
    }

    /**
     * Waits until the ad is on screen, then the user taps it and closes it.
     */
    private void userClicksAndCloses() throws InterruptedException {
        // A failure also ends the wait, so a failed load shows up in the final list assertion
        // instead of a timeout.
        waitFor(() -> calls.contains("impression") || calls.toString().contains("Failed"));
        // Gives the ad currently on screen, or null if nothing is showing, in which case the
        // expected list will not match.
        FullScreenAd onScreen = FullScreenAd.showing();
        if (onScreen != null) {
            onScreen.click();
            onScreen.close();
        }
        // hidden is logged once the close has gone through.
        waitFor(() -> calls.contains("hidden") || calls.toString().contains("Failed"));
    }

    private void initSdk() throws Exception {
        // Resets before each initialization, so every test starts from a new SDK instance.
        CommonTestSupport.resetSdk();
        CommonTestSupport.InitListener listener = new CommonTestSupport.InitListener();
        BeesSdk.getInstance(context, "brx10001").initialize(listener);
        assertEquals("success", listener.await());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails if CommonTestSupport.waitFor returns false, meaning the condition did not hold
        // within 10 seconds.
        assertTrue("timed out", CommonTestSupport.waitFor(condition, 10_000));
    }

    /**
     * Implements BeesRewardedListener, so one class serves all four formats; rewarded is logged
     * only by the rewarded formats.
     */
    private final class Listener implements BeesRewardedListener {

        @Override
        public void onAdDisplayed() {
            calls.add("displayed");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            calls.add("displayFailed " + error.getErrorMessage());
        }

        @Override
        public void onAdImpression() {
            calls.add("impression");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdHidden() {
            calls.add("hidden");
        }

        @Override
        public void onAdUserRewarded() {
            calls.add("rewarded");
        }
    }
}
