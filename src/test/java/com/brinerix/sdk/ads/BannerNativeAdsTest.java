/*
 * Drives banner and native ads end to end under Robolectric against a local AdsServer that is
 * started once for the class. Each test starts from a reset SDK and a fresh Activity, and most
 * call initSdk before loading. The helpers banner, callback and NativeListener log every listener
 * callback as a short string in calls, and the tests assert on that exact sequence. waitFor polls
 * calls until a string appears the wanted number of times and then requires exactly that count.
 * Binder builds the views that the native loader renders into and registers each of them by its
 * role.
 */
package com.brinerix.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.listener.BeesBannerAdListener;
import com.brinerix.sdk.listener.BeesNativeAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.GoogleBannerAdWrapper;
import org.tellevo.ads.core.internal.NativeIdCache;
import org.tellevo.ads.core.internal.TrackerRetryManager;
import org.tellevo.ads.core.loader.BannerLoader;
import org.tellevo.ads.core.manager.banner.BannerSize;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.server.AdsServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner and native ads (Google native and native from a bid) through their public classes, on
 * the Google and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerNativeAdsTest {

    /**
     * One server serves every test in the class, so its recorded bid requests and tracker hits
     * pile up across tests; the assertions search them with contains instead of counting them.
     */
    private static AdsServer server;

    /**
     * Holds callbacks in the order they arrive; JUnit builds a new instance per test method, so
     * each test starts with an empty list.
     */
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
    public void setUp() throws Exception {
        // Runs before each test, so loadsBeforeInitializeFailToTheirListeners, which never calls
        // initSdk, finds no SDK initialized by an earlier test.
        CommonTestSupport.resetSdk();
        // setup() takes the Activity through create, start and resume, so android.R.id.content
        // exists for addContainer.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerLoadsIsDisplayedClickedAndLoadsAgain() throws Exception {
        initSdk();
        BeesBannerAd banner = banner("brx-banner");
        // The first load logs loaded and then displayed; waitFor("displayed") returns only after
        // both.
        banner.loadAd();
        waitFor("displayed");
        // Clicks the banner's first child, the view the ad was rendered into, which should log
        // clicked.
        banner.getChildAt(0).performClick();
        waitFor("clicked");
        // Reloads the same banner, which adds a second loaded/displayed pair, so the next wait
        // needs displayed exactly twice.
        banner.loadAd();
        waitFor("displayed", 2);
        banner.destroy();
        // The exact list also proves that destroy adds no callback of its own.
        assertEquals(List.of("loaded", "displayed", "clicked", "loaded", "displayed"), calls);
    }

    @Test
    public void loaderAnswersEachLoadWithItsOwnListenerAndSize() throws Exception {
        initSdk();
        // Uses the loader directly, without BeesBannerAd, so that each load can pass its own size
        // and listener.
        BannerLoader loader = new BannerLoader(activity, AdsChannel.GOOGLE, AdsFormat.BANNER, "brx-banner");
        List<GoogleBannerAdWrapper> first = new ArrayList<>();
        List<GoogleBannerAdWrapper> second = new ArrayList<>();
        loader.loadAd(320, 50, recorder(first));
        // The boolean from CommonTestSupport.waitFor is ignored here; if it times out, the size
        // asserts below fail instead.
        CommonTestSupport.waitFor(() -> !first.isEmpty(), 15000);
        loader.loadAd(300, 250, recorder(second));
        CommonTestSupport.waitFor(() -> !second.isEmpty(), 15000);
        // first still holds exactly one ad after the second load, so the 300x250 result did not
        // also reach the first listener.
        assertEquals(1, first.size());
        // The second ad carries the size of its own request, not the 320x50 of the first.
        assertEquals(new AdSize(300, 250), second.get(0).getAd().getAdSize());
    }

    @Test
    public void bidDataWithoutExpiryStaysUntilTaken() {
        // Saves bid JSON with no expiry and gets back an id that is later used to take the data.
        String id = NativeIdCache.getInstance().save("{\"adm\":\"markup\"}");
        // Runs every due main-looper task, so a scheduled removal would already have dropped the
        // entry before the take.
        ShadowLooper.idleMainLooper();
        assertEquals("{\"adm\":\"markup\"}", NativeIdCache.getInstance().takeAdData(id));
    }

    @Test
    public void trackerFailingAfterTheNextTimerTickIsSentAgain() throws Exception {
        initSdk();
        // a new manager, whose timer starts with this tracker alone; later tests get their own
        Field instance = TrackerRetryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port, with a backlog of 5, on loopback only; the tracker URL below
        // is built from that port.
        try (ServerSocket tracker = new ServerSocket(0, 5, loopback)) {
            // Makes each accept throw SocketTimeoutException after 5 seconds, so a send or retry
            // that never arrives fails the test instead of hanging it.
            tracker.setSoTimeout(5_000);
            String url = "http://" + loopback.getHostAddress() + ":" + tracker.getLocalPort() + "/track/click";
            // Registers one click URL with an empty completion callback; the manager sends it on
            // its own, and the first accept below receives that send.
            TrackerRetryManager.getInstance().addClickUrl(activity.getApplicationContext(), url, () -> { });
            try (Socket first = tracker.accept()) {
                // the answer comes after the timer's next tick, which finds no tracker waiting
                Thread.sleep(10_500);
                // Reads the request before answering, so the client gets a complete exchange
                // before the error status.
                first.getInputStream().read(new byte[8192]);
                // A 500 response makes this send fail, and the retry should open a second
                // connection.
                first.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            }
            // The retry: this accept must see a second connection within 5 seconds or it throws
            // and fails the test.
            tracker.accept().close();
        } finally {
            // Clears the singleton again in finally, so later tests build a manager without this
            // tracker's timer even if the test failed.
            instance.set(null, null);
        }
    }

    @Test
    public void loadsBeforeInitializeFailToTheirListeners() throws Exception {
        // Nothing is initialized in this test, so both the banner and the native loader fail, and
        // each logs "loadFailed 1002".
        banner("brx-banner").loadAd();
        BeesNativeAdLoader.load(activity, "brx-native", callback());
        // Requires that code exactly twice, one from each load.
        waitFor("loadFailed 1002", 2);
    }

    @Test
    public void bidWithoutNativeMarkupIsServedAsGoogleNative() throws Exception {
        initSdk();
        BeesNativeAdLoader loader = BeesNativeAdLoader.load(activity, "brx-native-google", callback());
        waitFor("loaded");
        // The bid request for this ad unit reached the server.
        assertTrue(server.getBidRequests().toString().contains("brx-native-google"));
        assertTrue(loader.isReady());
        Binder binder = show(loader, addContainer());
        waitFor("impression");
        // title's parent is Binder's LinearLayout, and that layout's parent must be a
        // NativeAdView, so the Google native path wraps the binder root.
        assertTrue(binder.title.getParent().getParent() instanceof NativeAdView);
        assertEquals("Stand-in headline", binder.title.getText().toString());
        assertEquals("Stand-in advertiser", binder.advertiser.getText().toString());
        assertEquals("Open", binder.cta.getText().toString());
        // A delta of 0 means the rating must equal 4.5 exactly.
        assertEquals(4.5f, binder.stars.getRating(), 0f);
        assertNotNull(binder.icon.getDrawable());
        // Binder adds nothing to media, so its single child was put there while the ad was shown.
        assertEquals(1, binder.media.getChildCount());
        binder.cta.performClick();
        waitFor("clicked");
        // After it has been shown and clicked, the loader no longer reports ready.
        assertFalse(loader.isReady());
    }

    @Test
    public void bidNativeSendsItsImpressionTrackerOnlyOnceVisible() throws Exception {
        initSdk();
        BeesNativeAdLoader loader = BeesNativeAdLoader.load(activity, "brx-native", callback());
        waitFor("loaded");
        // Not attached to the activity's content view, so the ad cannot yet be visible.
        FrameLayout container = new FrameLayout(activity);
        Binder binder = show(loader, container);
        assertEquals("Brinerix Coffee", binder.title.getText().toString());
        assertEquals("Brinerix", binder.advertiser.getText().toString());
        assertEquals("Order now", binder.cta.getText().toString());
        assertNotNull(binder.icon.getDrawable());
        // The condition never holds, so this simply waits the full 1.5 seconds to give an
        // impression a chance to fire too early.
        CommonTestSupport.waitFor(() -> false, 1500);
        // No impression tracker has been sent while the container is detached.
        assertFalse(server.getTrackers().toString().contains("/track/imp"));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // Attaching the container to the content view above makes the ad visible, which logs
        // impression.
        waitFor("impression");
        // The impression tracker is sent only after the container is attached.
        assertTrue(server.getTrackers().toString().contains("/track/imp"));
        // title was registered through setTitleView, so a click on it counts as an ad click.
        binder.title.performClick();
        waitFor("clicked");
    }

    @Test
    public void showBeforeReadyOrWithABadBinderFailsToTheListener() throws Exception {
        initSdk();
        // Starts the load and does not wait, so the show below runs before the ad is loaded.
        BeesNativeAdLoader loader = BeesNativeAdLoader.load(activity, "brx-native-google", callback());
        // The listener has to be set before show, because show reports its failure there rather
        // than by throwing.
        loader.setAdListener(new NativeListener());
        // Showing before the load finishes logs "displayFailed 2004".
        loader.show(addContainer(), new Binder(activity));
        waitFor("displayFailed 2004");
        // The earlier failed show does not stop the load from completing.
        waitFor("loaded");
        // This binder, built with 0, adds no views to the root and registers none; showing with it
        // logs "displayFailed 2007".
        loader.show(addContainer(), new BeesNativeViewBinder(0) {
            @Override
            public void renderAdView(ViewGroup adRootView) {
            }
        });
        waitFor("displayFailed 2007");
    }

    /**
     * Returns a BeesBannerAd with a fixed BANNER size and a listener that logs every banner
     * callback into calls.
     */
    private BeesBannerAd banner(String adUnitId) {
        BeesBannerAd banner = new BeesBannerAd(activity);
        banner.setAdUnitId(adUnitId);
        banner.setAdSize(BannerSize.BANNER);
        banner.setListener(new BeesBannerAdListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorCode());
            }

            @Override
            public void onAdDisplayed() {
                calls.add("displayed");
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                calls.add("displayFailed " + error.getErrorCode());
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }
        });
        // Puts the banner in the activity's view tree before the caller loads it.
        addContainer().addView(banner);
        return banner;
    }

    /**
     * Adds each loaded wrapper to the given list; a failure throws AssertionError on whichever
     * thread delivers it, and the list stays empty.
     */
    private static GoogleAdLoadListener<GoogleBannerAdWrapper> recorder(List<GoogleBannerAdWrapper> loaded) {
        return new GoogleAdLoadListener<GoogleBannerAdWrapper>() {
            @Override
            public void onAdLoadSuccess(GoogleBannerAdWrapper ad) {
                loaded.add(ad);
            }

            @Override
            public void onAdLoadFailure(AdsError error) {
                throw new AssertionError(error);
            }
        };
    }

    /**
     * Logs native load results; the BeesNativeAd passed to onAdLoaded is ignored because the tests
     * show the ad through the loader.
     */
    private NativeAdLoadCallback callback() {
        return new NativeAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesNativeAd ad) {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error.getErrorCode());
            }
        };
    }

    /**
     * Sets a new NativeListener before show, so the display callbacks are logged.
     */
    private Binder show(BeesNativeAdLoader loader, ViewGroup container) throws Exception {
        Binder binder = new Binder(activity);
        loader.setAdListener(new NativeListener());
        loader.show(container, binder);
        // title gains a parent once renderAdView has run; after 2 seconds the helper returns
        // anyway, and the assertions that follow catch a missing render.
        CommonTestSupport.waitFor(() -> binder.title.getParent() != null, 2000);
        return binder;
    }

    /**
     * A new FrameLayout added to the activity's content view, so anything shown in it is attached.
     */
    private FrameLayout addContainer() {
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        return container;
    }

    private void initSdk() throws Exception {
        CommonTestSupport.InitListener listener = new CommonTestSupport.InitListener();
        BeesSdk.getInstance(activity, "brx10001").initialize(listener);
        // The listener's await result must be the string "success" for the tests to go on.
        assertEquals("success", listener.await());
    }

    private void waitFor(String call) throws Exception {
        waitFor(call, 1);
    }

    /**
     * Polls for up to 15 seconds until call appears at least times times, then asserts the exact
     * count, so a duplicate callback fails with the whole log as the message.
     */
    private void waitFor(String call, int times) throws Exception {
        CommonTestSupport.waitFor(() -> calls.stream().filter(call::equals).count() >= times, 15000);
        assertEquals(calls.toString(), times, calls.stream().filter(call::equals).count());
    }

    /**
     * Logs native display callbacks into the same calls list used by the load callbacks.
     */
    private final class NativeListener implements BeesNativeAdListener {
        @Override
        public void onAdImpression() {
            calls.add("impression");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            calls.add("displayFailed " + error.getErrorCode());
        }
    }

    /**
     * Creates its views in the constructor and hands a LinearLayout to super; renderAdView adds
     * the views to the root and registers each one by its role.
     */
    private static final class Binder extends BeesNativeViewBinder {
        final TextView title;
        final TextView body;
        final TextView advertiser;
        final Button cta;
        final ImageView icon;
        final FrameLayout media;
        final RatingBar stars;

        Binder(Context context) {
            // renderAdView casts its root to LinearLayout, which only works if the root it
            // receives is a LinearLayout like this one.
            super(new LinearLayout(context));
            title = new TextView(context);
            body = new TextView(context);
            advertiser = new TextView(context);
            cta = new Button(context);
            icon = new ImageView(context);
            media = new FrameLayout(context);
            stars = new RatingBar(context);
        }

        @Override
        public void renderAdView(ViewGroup root) {
            ((LinearLayout) root).setOrientation(LinearLayout.VERTICAL);
            root.addView(title);
            root.addView(body);
            root.addView(advertiser);
            root.addView(cta);
            root.addView(icon);
            // Gives media a width of MATCH_PARENT and a fixed height of 300 px, so it has a
            // nonzero size for the media content.
            root.addView(media, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            root.addView(stars);
            // The views are registered only after they have been added to the root.
            setTitleView(title);
            setBodyView(body);
            setAdvertiserView(advertiser);
            setCallToActionView(cta);
            setIconView(icon);
            setMediaLayoutView(media);
            setStarRatingView(stars);
        }
    }
}
