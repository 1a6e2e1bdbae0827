/*
 * Runs each Brinerix adapter through the calls the TradPlus host makes (loadCustomAd with server
 * and local extras, then a show listener and a show or render step) against an ads server started
 * once for the whole class, and checks the exact order of callbacks that Host records. Loads and
 * shows finish asynchronously, so waitFor keeps draining the Robolectric main looper until a
 * condition holds or 30 seconds pass. One Host serves both the load and the show of a test and is
 * cleared between them, so each assertion sees one phase only. Tests that need an uninitialized
 * SDK call freshSdk first, because an earlier test may have initialized it.
 */
package com.tradplus.ads.brinerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.ads.BeesBannerAd;
import com.brinerix.sdk.ads.BeesMediaAdLoader;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.gms.ads.FullScreenAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdMediaInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.base.common.TPVideoAdPlayer;
import com.tradplus.ads.base.common.TPVideoProgressUpdate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.manager.banner.BannerSize;
import org.tellevo.ads.server.AdsServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Drives the Brinerix adapters as the TradPlus host does, over the SDK's server and Google stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BrinerixAdaptersTest {

    /**
     * Used as the placementId of the in-stream test, so the media-video adapter receives a whole
     * ad tag URL rather than a short id.
     */
    private static final String IN_STREAM_TAG = "https://ads.example/gampad/ads?iu=/6499/example/in-stream&sz=640x480";

    /**
     * Shared by every test; started in startServer and stopped in stopServer, and its base URL is
     * checked against the native icon URL.
     */
    private static AdsServer server;
    private Activity activity;
    /**
     * JUnit creates a new test instance per test method, so each test starts with an empty Host.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class rather than per test, so every test talks to the same server.
        server = AdsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adapters read the context and activity from GlobalTradPlus; these are set again before
        // every test because showWithoutActivityReportsTheActivityError clears the activity.
        GlobalTradPlus.getInstance().setContext(activity);
        GlobalTradPlus.getInstance().setActivity(activity);
    }

    @Test
    public void initSetsPrivacyAndTellsEveryWaitingCallbackOnce() throws Exception {
        // Without the reset, an SDK initialized by an earlier test would answer both calls at
        // once, and the test could not check that a second caller waits with the first.
        freshSdk();
        Map<String, Object> local = new HashMap<>();
        local.put("GDPR", true);
        local.put("CCPA", false);
        local.put("COPPA", true);
        local.put("max_ad_content_rating", "T");
        List<String> heard = new ArrayList<>();
        BrinerixInitManager manager = BrinerixInitManager.getInstance();
        // Both calls are made before initialization can finish, so the manager must hold the
        // second callback and tell each one exactly once, in call order.
        manager.initSDK(activity, local, server("brx-banner"), callback(heard, "first"));
        manager.initSDK(activity, local, server("brx-banner"), callback(heard, "second"));
        waitFor(() -> heard.size() == 2);
        // One more idle after both callbacks arrive lets any duplicate callback land in heard
        // before the list is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first ok", "second ok"), heard);
        // "brx10001" is the appId that server() puts into every map.
        assertTrue(BeesSdk.getInstance(activity, "brx10001").isInitialized());

        // The privacy flags and content rating from the local map are expected to end up in
        // SpManager.
        SpManager sp = SpManager.getInstance(activity);
        assertTrue(sp.getPrivacyGDPR());
        assertTrue(sp.getPrivacyCCPA());
        assertTrue(sp.getPrivacyCOPPA());
        assertEquals("T", sp.getMaxAdContentRating());
        // an inited app id succeeds at once
        manager.initSDK(activity, local, server("brx-banner"), callback(heard, "third"));
        // No waitFor here: the assertion runs right after the call, so an already initialized app
        // id must call onSuccess synchronously.
        assertEquals("third ok", heard.get(2));
    }

    @Test
    public void bannerLoadsWithItsSizeAndReportsShownAndClicked() {
        Map<String, Object> local = new HashMap<>();
        BrinerixBanner adapter = new BrinerixBanner();
        // The pair "ad_sizebrx-banner" = "3" is the server setting that the assertions below
        // expect to produce a MEDIUM_RECTANGLE banner.
        load(adapter, local, server("brx-banner", "ad_sizebrx-banner", "3"));
        // For banners the host receives a TPBannerAdImpl whose render view is the SDK's
        // BeesBannerAd.
        assertEquals(Arrays.asList("loaded TPBannerAdImpl"), host.heard);
        BeesBannerAd banner = (BeesBannerAd) host.ad.getRenderView();
        assertEquals(BannerSize.MEDIUM_RECTANGLE.getWidth(), banner.getBannerSize().getWidth());
        assertEquals(BannerSize.MEDIUM_RECTANGLE.getHeight(), banner.getBannerSize().getHeight());

        host.clear();
        // Banner show events go to the listener set on the ad object, not on the adapter.
        host.ad.setAdShowListener(host);
        // The impression is only reported once the banner view is attached to the activity's
        // window, so the wait starts after this call.
        activity.addContentView(banner, new FrameLayout.LayoutParams(-2, -2));
        waitFor(() -> host.heard.contains("shown"));
        // A click on the banner's first child view is expected to reach the host as onAdClicked.
        banner.getChildAt(0).performClick();
        waitFor(() -> host.heard.contains("clicked"));
        assertEquals(Arrays.asList("shown", "clicked"), host.heard);
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        BrinerixIntersitial adapter = new BrinerixIntersitial();
        load(adapter, new HashMap<>(), server("brx-interstitial"));
        // Full-screen adapters report a null ad to loadAdapterLoaded; readiness is checked through
        // isReady instead.
        assertEquals(Arrays.asList("loaded null"), host.heard);
        assertTrue(adapter.isReady());

        showClickAndClose(adapter::setShowListener, adapter::showAd);
        // The interstitial is expected to report video start and end around the click, and close
        // last.
        assertEquals(Arrays.asList("shown", "videoStart", "clicked", "videoEnd", "closed"), host.heard);
    }

    @Test
    public void rewardedAndRewardedInterstitialRewardOnClose() {
        // Each pair is the adsource_type value and the placement it is loaded with: "1" for
        // rewarded and "2" for rewarded interstitial.
        for (String[] kind : new String[][]{{"1", "brx-rewarded"}, {"2", "brx-rewarded-interstitial"}}) {
            // Cleared at the top of each pass because load appends to heard and waits for the
            // first entry.
            host.clear();
            BrinerixIntersitialVideo adapter = new BrinerixIntersitialVideo();
            load(adapter, new HashMap<>(), server(kind[1], "adsource_type", kind[0]));
            assertEquals(Arrays.asList("loaded null"), host.heard);
            assertTrue(adapter.isReady());

            showClickAndClose(adapter::setShowListener, adapter::showAd);
            // kind[1] names the failing case in the assertion message; in both kinds the reward is
            // expected between the click and video end.
            assertEquals(kind[1], Arrays.asList("shown", "videoStart", "clicked", "reward", "videoEnd", "closed"), host.heard);
        }
    }

    @Test
    public void splashShowsAndCloses() {
        BrinerixSplash adapter = new BrinerixSplash();
        load(adapter, new HashMap<>(), server("brx-app-open"));
        assertEquals(Arrays.asList("loaded null"), host.heard);

        showClickAndClose(adapter::setShowListener, adapter::showAd);
        // A splash reports no video events, only show, click and close.
        assertEquals(Arrays.asList("shown", "clicked", "closed"), host.heard);
    }

    @Test
    public void nativeAdRenderedByTheHostReportsImpressionAndClick() {
        BrinerixNative adapter = new BrinerixNative();
        Map<String, Object> local = new HashMap<>();
        // With need_down_load_img set, the host fetches the listed images before it reports the
        // load.
        local.put("need_down_load_img", "true");
        load(adapter, local, server("brx-native"));
        assertEquals(Arrays.asList("loaded BrinerixNativeAd"), host.heard);
        // the host fetched the icon before it was told of the ad (a failed fetch is no fill)
        assertTrue(host.ad.getDownloadImgUrls().get(0).startsWith(server.getBaseUrl() + "/img/icon.png"));

        // the host lays out the assets in its own views
        host.clear();
        TPBaseAd ad = host.ad;
        // Native show events go to the listener on the ad object.
        ad.setAdShowListener(host);
        TPNativeAdView assets = ad.getTPNativeView();
        assertEquals("Brinerix Coffee", assets.getTitle());
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(assets.getTitle());
        Button cta = new Button(activity);
        cta.setText(assets.getCallToAction());
        layout.addView(title);
        layout.addView(cta);
        // The host's layout goes into the container the ad provides, and that container is what
        // gets attached to the window.
        ad.getCustomAdContainer().addView(layout);
        activity.addContentView(ad.getCustomAdContainer(), new FrameLayout.LayoutParams(-1, -2));
        // Registering the container and both views is what lets the tap on cta below reach the
        // host as a click.
        ad.registerClickView(layout, new ArrayList<>(Arrays.asList(title, cta)));
        waitFor(() -> host.heard.contains("shown"));
        cta.performClick();
        waitFor(() -> host.heard.contains("clicked"));
        assertEquals(Arrays.asList("shown", "clicked"), host.heard);
        // The call-to-action text shown is the one taken from the ad's assets.
        assertEquals("Order now", cta.getText().toString());
    }

    @Test
    public void inStreamVideoPlaysThroughTheHostPlayer() throws Exception {
        BrinerixMediaVideo adapter = new BrinerixMediaVideo();
        Player player = new Player();
        // The host's player must be set before the load, because the adapter plays the ad through
        // it.
        adapter.setAdVideoPlayer(player);
        Map<String, Object> local = new HashMap<>();
        // The host's content is 30 s into 600 s; the test later checks that this progress, not the
        // ad's, reaches the loader.
        local.put("ima_content_provider", (ContentProgressProvider) () -> new VideoProgressUpdate(30_000, 600_000));
        // video_protocol "2" selects the in-stream path that loads IMA through the host player.
        load(adapter, local, server(IN_STREAM_TAG, "video_protocol", "2"));
        assertEquals(Arrays.asList("loaded BrinerixMediaVideoAd"), host.heard);
        assertTrue(adapter.isReady());
        // the content progress the loader hands to IMA is the host's content, not the ad
        BeesMediaAdLoader.Builder options = (BeesMediaAdLoader.Builder)
                field(field(field(field(adapter, "mMediaAdLoader"), "adsManager"), "loader"), "options");
        assertEquals(30_000, options.getContentProgressProvider().getContentProgress().getCurrentTimeMs());

        host.clear();
        adapter.setShowListener(host);
        // Playback starts on the loaded ad object, which drives Player.playAd and so onPlay.
        host.ad.start();
        // Position 1000 of the player's fixed 5000 ms duration reaches the host as "progress
        // 1000.0/5000.0", a float and a double as text.
        player.progress(1000);
        // Ending the media the player was given with loadAd is expected to produce video end and
        // then close.
        player.each(c -> c.onEnded(player.media));
        ShadowLooper.idleMainLooper();
        // Here video start comes before shown, unlike the full-screen formats.
        assertEquals(Arrays.asList("videoStart", "shown", "progress 1000.0/5000.0", "videoEnd", "closed"), host.heard);
    }

    @Test
    public void initFailureReachesTheHostAsInitError() throws Exception {
        // The reset makes the SDK really initialize with the unknown app id below instead of
        // reusing an earlier success.
        freshSdk();
        BrinerixIntersitial adapter = new BrinerixIntersitial();
        Map<String, String> server = server("brx-interstitial");
        // Overrides the valid app id that server() put in, so initialization fails.
        server.put("appId", "brx99999");
        load(adapter, new HashMap<>(), server);
        // An init failure must produce one failed load and nothing more.
        assertEquals(1, host.heard.size());
        assertEquals("Third-party network SDK failed to init", host.error.getTpMessage());
        // getErrorCode on TPError is a String, so the SDK's code is turned into text for the
        // comparison.
        assertEquals(AdsError.createSdkInitializeFailError().getErrorCode() + "", host.error.getErrorCode());
        assertTrue(host.error.getErrorMessage(), host.error.getErrorMessage().contains("unknown app id: brx99999"));
    }

    @Test
    public void failedSdkLoadReachesTheHostAsNoFillWithTheSdkError() {
        BrinerixMediaVideo adapter = new BrinerixMediaVideo();
        adapter.setAdVideoPlayer(new Player());
        // "not-an-ad-tag" is not a URL, so IMA rejects the request.
        load(adapter, new HashMap<>(), server("not-an-ad-tag", "video_protocol", "2"));
        // IMA rejects the tag; the SDK reports it as a Google ad error
        AdsError sdkError = AdsError.createGoogleAdError("Ads request failed: invalid ad tag URL not-an-ad-tag");
        // The host message joins the no-fill text, the SDK error code and the SDK message with
        // single spaces.
        assertEquals(Arrays.asList("failed Third-party network failed to provide an ad. "
                + sdkError.getErrorCode() + " " + sdkError.getErrorMessage()), host.heard);
        // After a failed load the adapter must not claim to be ready.
        assertFalse(adapter.isReady());
    }

    @Test
    public void showWithoutActivityReportsTheActivityError() {
        // setUp restores the activity before the next test.
        GlobalTradPlus.getInstance().setActivity(null);
        BrinerixIntersitialVideo adapter = new BrinerixIntersitialVideo();
        adapter.setShowListener(host);
        // showAd is called with nothing loaded; the missing activity is what is expected to be
        // reported.
        adapter.showAd();
        assertEquals(Arrays.asList("videoError Context is not Acvitiy context"), host.heard);
    }

    /**
     * Builds the server extras every adapter gets; later arguments are read as key/value pairs,
     * and a key that is already present is overwritten. For example server("p", "adsource_type",
     * "1") gives appId, name, placementId "p" and adsource_type "1"; an odd number of extra
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> server(String placementId, String... more) {
        Map<String, String> server = new HashMap<>();
        server.put("appId", "brx10001");
        server.put("name", "Brinerix");
        server.put("placementId", placementId);
        for (int i = 0; i < more.length; i += 2) {
            server.put(more[i], more[i + 1]);
        }
        return server;
    }

    private void load(TPBaseAdapter adapter, Map<String, Object> local, Map<String, String> server) {
        // The listener is set on the field directly, the way the host does, before loadCustomAd
        // can report.
        adapter.mLoadAdapterListener = host;
        adapter.loadCustomAd(activity, local, server);
        // Returns on the first event, whether it is a load or a failure, so callers check which
        // one it was.
        waitFor(() -> !host.heard.isEmpty());
    }

    /** The host shows the ad, then the user taps it and closes it. */
    private void showClickAndClose(Consumer<TPShowAdapterListener> setShowListener, Runnable showAd) {
        host.clear();
        setShowListener.accept(host);
        showAd.run();
        // Waits for the SDK's full-screen ad to exist as well as for shown, since the next lines
        // act on it.
        waitFor(() -> FullScreenAd.showing() != null && host.heard.contains("shown"));
        FullScreenAd.showing().click();
        // Idling after the click delivers its callbacks before close, which keeps the recorded
        // order deterministic.
        ShadowLooper.idleMainLooper();
        FullScreenAd.showing().close();
        waitFor(() -> host.heard.contains("closed"));
    }

    /**
     * Records each callback as "<name> ok" or "<name> failed <code> <msg>", so the test can see
     * the order and the number of calls.
     */
    private static TPInitMediation.InitCallback callback(List<String> heard, String name) {
        return new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                heard.add(name + " ok");
            }

            @Override
            public void onFailed(String code, String msg) {
                heard.add(name + " failed " + code + " " + msg);
            }
        };
    }

    /** The SDK initializes once per process; start from a new, uninitialized one. */
    private static void freshSdk() throws Exception {
        // Clears each class's static singleton field; BrinerixInitManager keeps it in sInstance,
        // the other two in instance.
        for (Class<?> type : new Class<?>[]{AdsSdk.class, BeesSdk.class, BrinerixInitManager.class}) {
            Field instance = type.getDeclaredField(type == BrinerixInitManager.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Reads only fields declared on the runtime class itself, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Fails with "timed out" once 30 seconds pass; each round runs the tasks posted to the main
     * looper and then sleeps 10 ms, so work on other threads such as server responses can post its
     * results.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption turns into a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /** The TradPlus host's side: records what the adapters report. */
    private static final class Host implements TPLoadAdapterListener, TPShowAdapterListener {
        /**
         * Every callback adds one entry, in arrival order; tests compare the whole list.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * The most recently loaded ad, later used for show listeners and rendering.
         */
        TPBaseAd ad;
        /**
         * The most recent load failure, kept so tests can check its separate fields.
         */
        TPError error;

        void clear() {
            heard.clear();
        }

        @Override
        public void loadAdapterLoaded(TPBaseAd ad) {
            this.ad = ad;
            // Records the ad's simple class name, or "null" for full-screen formats.
            heard.add("loaded " + (ad == null ? "null" : ad.getClass().getSimpleName()));
        }

        @Override
        public void loadAdapterLoadFailed(TPError error) {
            this.error = error;
            heard.add("failed " + error.getTpMessage() + " " + error.getErrorCode() + " " + error.getErrorMessage());
        }

        @Override
        public void onAdShown() {
            heard.add("shown");
        }

        @Override
        public void onAdClicked() {
            heard.add("clicked");
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdVideoStart() {
            heard.add("videoStart");
        }

        @Override
        public void onAdVideoEnd() {
            heard.add("videoEnd");
        }

        @Override
        public void onAdVideoError(TPError error) {
            heard.add("videoError " + error.getTpMessage());
        }

        @Override
        public void onReward() {
            heard.add("reward");
        }

        @Override
        public void onAdPause() {
            heard.add("pause");
        }

        @Override
        public void onAdResume() {
            heard.add("resume");
        }

        @Override
        public void onAdSkiped() {
            heard.add("skipped");
        }

        @Override
        public void onAdTapped() {
            heard.add("tapped");
        }

        @Override
        public void onAdProgress(float position, double duration) {
            // Joins a float position and a double duration, so the text keeps the ".0" of both.
            heard.add("progress " + position + "/" + duration);
        }
    }

    /** The host's video player: plays at once what it is asked to; the test reports the rest. */
    private static final class Player implements TPVideoAdPlayer {
        /**
         * Every adapter callback the player has been given; each reports playback events to all of
         * them.
         */
        final List<TPVideoAdPlayerCallback> callbacks = new ArrayList<>();
        /**
         * Set by loadAd and passed back by progress, and by the test when it reports the end.
         */
        TPAdMediaInfo media;
        long position;

        @Override
        public void addCallback(TPVideoAdPlayerCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(TPVideoAdPlayerCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void loadAd(TPAdMediaInfo mediaInfo, Object adPodInfo) {
            media = mediaInfo;
        }

        @Override
        public void playAd(TPAdMediaInfo mediaInfo) {
            each(c -> c.onPlay(mediaInfo));
        }

        @Override
        public void pauseAd(TPAdMediaInfo mediaInfo) {
            each(c -> c.onPause(mediaInfo));
        }

        @Override
        public void stopAd(TPAdMediaInfo mediaInfo) {
        }

        @Override
        public TPVideoProgressUpdate getAdProgress() {
            // The duration is fixed at 5000 ms whatever is loaded.
            return new TPVideoProgressUpdate(position, 5000);
        }

        /**
         * Stores the position and reports it to every callback with the loaded media.
         */
        void progress(long position) {
            this.position = position;
            each(c -> c.onAdProgress(media, getAdProgress()));
        }

        void each(Consumer<TPVideoAdPlayerCallback> call) {
            // Iterates over a copy, so a callback that removes itself during the call does not
            // break the loop.
            for (TPVideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                call.accept(callback);
            }
        }
    }
}
