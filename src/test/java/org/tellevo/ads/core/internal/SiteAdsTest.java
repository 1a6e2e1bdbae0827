/*
 * Drives full-screen site (web page) ads against one local AdsServer shared by the whole class.
 * Each test resets and reinitializes the SDK and starts a plain host Activity. The public path
 * loads through BeesInterstitialAd or BeesRewardedAd and shows on the host, which starts an
 * AdsActivity intent. startedAdsActivity picks up that intent and builds the activity with
 * Robolectric, and Recorder logs listener callbacks into calls. The lower path calls
 * SiteAdsManager.loadAd directly with a Callback and fakes the page's script through its
 * JavaScript interfaces. All timing is driven by idling the shadow main looper.
 */
package org.tellevo.ads.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.manager.AdsActivity;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.server.AdsServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Full-screen ads served as web pages (the site channel), shown in AdsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SiteAdsTest {
    /**
     * The server is started once for the class, so events from earlier tests stay in getEvents().
     * The lookups filter by both event name and unit id.
     */
    private static AdsServer server;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds load results and listener callbacks in arrival order; tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity host;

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
        CommonTestSupport.resetSdk();
        CommonTestSupport.InitListener listener = new CommonTestSupport.InitListener();
        BeesSdk.getInstance(context, "brx10001").initialize(listener);
        assertEquals("success", listener.await());
        // setup() runs create, start and resume, so the host can start AdsActivity when an ad is
        // shown on it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void siteInterstitialRunsItsCountdownAndCloses() throws Exception {
        // The listener is set before show so that the displayed and impression callbacks reach
        // Recorder.
        BeesInterstitialAd.load(context, "brx-interstitial-h5", new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd ad) {
                calls.add("loaded");
                ad.setAdListener(new Recorder());
                ad.show(host);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error);
            }
        });
        // Waits until either onAdLoaded or onAdLoadFailed has added its entry, failing the test
        // after 10 s.
        waitFor(() -> !calls.isEmpty());
        ActivityController<AdsActivity> controller = startedAdsActivity();
        AdsActivity ads = controller.get();
        Uri page = Uri.parse(shadowOf(webView(ads)).getLastLoadedUrl());
        assertEquals(server.getBaseUrl() + "/site/h5.html", page.buildUpon().clearQuery().toString());
        assertEquals("site-301", page.getQueryParameter("id"));
        // The zoneId parameter is expected as the literal text "null".
        assertEquals("null", page.getQueryParameter("zoneId"));
        // the user taps the page's link: the landing page opens outside, and that is a click
        assertTrue(tapLink(webView(ads), "https://advertiser.example/landing"));
        // A true result from tapLink means the web view did not load the URL itself. Instead the
        // landing page went out as an activity intent carrying that URL.
        assertEquals("https://advertiser.example/landing", shadowOf(ads).getNextStartedActivity().getDataString());

        View close = ads.findViewById(R.id.wgt_iv_ad_close);
        assertEquals(View.GONE, close.getVisibility());
        // the config gives interstitials 5 s
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        // The click's work is posted, so the looper is idled before checking.
        close.performClick();
        ShadowLooper.idleMainLooper();

        // "clicked" comes from the link tap and "hidden" from the close click.
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "hidden"), calls);
        assertTrue(ads.isFinishing());
        controller.pause().stop().destroy();
        // Destroys the activity first, then waits up to 10 s for the hidden event. Its price is
        // 0.8 here, unlike 1.2 for the click event in EventServiceCommonTest.
        assertEquals("the unit's price", 0.8, siteEvent("hidden", "brx-interstitial-h5").getDouble("price"), 1e-6);
    }

    @Test
    public void siteRewardedEarnsItsRewardWhenThePageCompletes() throws Exception {
        ActivityController<AdsActivity> controller = showRewardedH5();
        AdsActivity ads = controller.get();
        // The page completes before any countdown time has passed. The test still expects the
        // close click right after to hide the ad, with the reward reported first.
        pageCompletes(ads);
        ads.findViewById(R.id.wgt_iv_ad_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("loaded", "displayed", "impression", "rewarded", "hidden"), calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void rewardIsEarnedOnceWhenThePageCompletesAfterTheCountdown() throws Exception {
        ActivityController<AdsActivity> controller = showRewardedH5();
        AdsActivity ads = controller.get();
        // the config gives rewarded ads 15 s
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(15));
        // The list is compared whole, so completing after the 15 s countdown must add "rewarded"
        // exactly once.
        pageCompletes(ads);
        ads.findViewById(R.id.wgt_iv_ad_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("loaded", "displayed", "impression", "rewarded", "hidden"), calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void pageAnswerSettlesTheLoad() throws Exception {
        // without a preloaded view, the load makes one and pools it
        pool().clear();
        // The load finds the pool empty, makes a web view and puts it first in the pool, where
        // peekFirst finds it.
        Callback notReady = loadPage();
        WebView pooled = pool().peekFirst();
        Uri page = Uri.parse(shadowOf(pooled).getLastLoadedUrl());
        assertEquals(server.getBaseUrl() + "/site/ad.html", page.buildUpon().clearQuery().toString());
        assertEquals("site-201", page.getQueryParameter("id"));
        assertEquals("c201", page.getQueryParameter("code"));
        // id, code and orderId come from the config's ad info for "brx-interstitial" and from
        // getAdOrderId.
        assertEquals("order-10001", page.getQueryParameter("orderId"));
        // what the page's script answers
        SiteBridge bridge = (SiteBridge) shadowOf(pooled).getJavascriptInterface("__app");
        // "m" names the message and "d.id" the site id of the page that was loaded. A not-ready
        // answer fails the load and leaves nothing ready to display.
        bridge.webMessage("{\"m\":\"h5-ad-not-ready\",\"d\":{\"id\":\"site-201\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loadFailed"), notReady.results);
        assertFalse(SiteAdsManager.getInstance().isReadyToDisplay());

        Callback ready = loadPage();
        // The bridge taken from the first load answers this second one. That relies on the load
        // reusing the same pooled web view.
        bridge.webMessage("{\"m\":\"h5-ad-ready\",\"d\":{\"id\":\"site-201\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded"), ready.results);
        assertTrue(SiteAdsManager.getInstance().isReadyToDisplay());
        // shown in the view that loaded it, and released, as AdsActivity does
        assertSame(pooled, SiteAdsManager.getInstance().showAd(new FrameLayout(context), null));
        // a load while the ad shows is answered at once
        assertEquals(List.of("loadFailed"), loadPage().results);
        SiteAdsManager.getInstance().releaseWebView();
    }

    @Test
    public void pageNotAnsweringTimesTheLoadOut() {
        // After 7900 ms the callback has heard nothing, and after 8000 ms in total it times out.
        Callback callback = loadPage();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(7900));
        assertEquals(List.of(), callback.results);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        assertEquals(List.of("timeout"), callback.results);
    }

    @Test
    public void adsActivityWithoutListenerReportsRenderFailureAndFinishes() throws Exception {
        // Only create() runs, and no callback is registered for this unit. The activity is
        // expected to finish at once and send a display_failed event.
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, adsIntent("brx-rewarded-h5")).create().get();
        assertTrue(ads.isFinishing());
        assertNotNull(siteEvent("display_failed", "brx-rewarded-h5"));
    }

    @Test
    public void closeButtonDoesNothingBeforeTheCountdownEnds() {
        // Registers a callback for the unit so AdsActivity has a listener. It records each
        // callback type's name(), hence the upper-case entries at the end.
        CallbackRegistry.put("brx-interstitial-h5", type -> calls.add(type.name()));
        ActivityController<AdsActivity> controller =
                Robolectric.buildActivity(AdsActivity.class, adsIntent("brx-interstitial-h5")).setup();
        AdsActivity ads = controller.get();
        // the packaged layout, its views found by R's ids
        assertTrue(ads.findViewById(R.id.wgt_ad_container) instanceof FrameLayout);
        assertTrue(webView(ads) instanceof SiteWebView);
        View close = ads.findViewById(R.id.wgt_iv_ad_close);
        assertTrue(close instanceof ImageView);

        // Four seconds is under the 5 s interstitial countdown, so the close click must not finish
        // the activity.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(4));
        close.performClick();
        assertFalse(ads.isFinishing());
        assertEquals(List.of("DISPLAYED", "IMPRESSION"), calls);
        controller.pause().stop().destroy();
        // The registry is not cleared by setUp, so removing the entry keeps it from reaching later
        // tests.
        CallbackRegistry.remove("brx-interstitial-h5");
    }

    /**
     * Uses the interstitial site domain, the ad order id and the ad info of "brx-interstitial".
     * The looper is idled before returning, so results already hold anything answered at once.
     */
    private Callback loadPage() {
        IConfigService config = ModuleManager.getInstance().getService(IConfigService.class);
        AdInfo info = config.getAdInfo("brx-interstitial");
        Callback callback = new Callback();
        SiteAdsManager.getInstance().loadAd(context, config.getSiteDomain(AdsFormat.INTERSTITIAL),
                config.getAdOrderId(), false, info, callback);
        ShadowLooper.idleMainLooper();
        return callback;
    }

    /**
     * Builds the bundle AdsActivity reads from the "ads_wgt_info" extra: unit id, an empty URL and
     * the INTERSTITIAL_H5 format type, used even for the rewarded unit.
     */
    private static Intent adsIntent(String adUnitId) {
        Bundle info = new Bundle();
        info.putString("ads_wgt_ad_id", adUnitId);
        info.putString("ads_wgt_ad_url", "");
        info.putInt("ads_wgt_ad_format", AdsFormat.INTERSTITIAL_H5.getType());
        return new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class).putExtra("ads_wgt_info", info);
    }

    private ActivityController<AdsActivity> startedAdsActivity() {
        // Idling first lets the posted startActivity from show() run, so the host has a next
        // started intent to return.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdsActivity.class, intent).setup();
    }

    private static WebView webView(AdsActivity ads) {
        // Expects the web view to be the first child of the ad container.
        return (WebView) ((FrameLayout) ads.findViewById(R.id.wgt_ad_container)).getChildAt(0);
    }

    private static boolean tapLink(WebView page, String url) {
        // A main-frame GET with a user gesture and no redirect, handed straight to the installed
        // WebViewClient. Its return value is passed back to the caller.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request);
    }

    /** SiteAdsManager's pooled web views, the first preloaded at initialization. */
    private static Deque<WebView> pool() throws Exception {
        // Reads the private webViewPool field by reflection. The cast to Deque<WebView> is
        // unchecked.
        Field pool = SiteAdsManager.class.getDeclaredField("webViewPool");
        pool.setAccessible(true);
        return (Deque<WebView>) pool.get(SiteAdsManager.getInstance());
    }

    /** A rewarded H5 ad, loaded and shown from the host activity. */
    private ActivityController<AdsActivity> showRewardedH5() throws Exception {
        BeesRewardedAd.load(context, "brx-rewarded-h5", new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedAd ad) {
                calls.add("loaded");
                ad.setAdListener(new Recorder());
                ad.show(host);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("loadFailed " + error);
            }
        });
        waitFor(() -> !calls.isEmpty());
        return startedAdsActivity();
    }

    /** What the page's script does once the ad has been watched. */
    private static void pageCompletes(AdsActivity ads) throws Exception {
        // The completion message goes through the "site_template" interface, not "__app". The
        // method is found and called by reflection on the object's runtime class.
        Object template = shadowOf(webView(ads)).getJavascriptInterface("site_template");
        Method message = template.getClass().getMethod("templateMessage", String.class);
        message.setAccessible(true);
        message.invoke(template, "{\"action\":\"completed\"}");
        ShadowLooper.idleMainLooper();
    }

    /** The first event of that name and unit the server received, waiting for it. */
    private static JSONObject siteEvent(String name, String adUnitId) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        // The loop does not stop at a match, so found ends up holding the last matching event.
        // waitFor fails the test after 10 s.
        waitFor(() -> {
            for (JSONObject event : server.getEvents()) {
                if (name.equals(event.optString("event_name")) && adUnitId.equals(event.optString("adunit_id"))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Turns a poll timeout into a failed assertion with the message "timed out".
        assertTrue("timed out", CommonTestSupport.waitFor(condition, 10_000));
    }

    private static final class Callback implements SiteAdCallback {
        final List<String> results = new ArrayList<>();

        @Override
        public String getAdUnitId() {
            // The unit id matches the ad info that loadPage requests.
            return "brx-interstitial";
        }

        @Override
        public void onLoaded() {
            results.add("loaded");
        }

        @Override
        public void onLoadFailed() {
            results.add("loadFailed");
        }

        @Override
        public void onTimeout() {
            results.add("timeout");
        }
    }

    /**
     * Implements the rewarded listener but is also given to interstitial ads through
     * setAdListener. "rewarded" is then simply never recorded for them.
     */
    private final class Recorder implements BeesRewardedListener {
        @Override
        public void onAdDisplayed() {
            calls.add("displayed");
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
        public void onAdUserRewarded() {
            calls.add("rewarded");
        }

        @Override
        public void onAdHidden() {
            calls.add("hidden");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            calls.add("displayFailed " + error);
        }
    }
}
