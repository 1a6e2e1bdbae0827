/*
 * Runs the Tanx adapters through the host's calls: loading rewarded video, bidding before a load,
 * rendering express and self-rendered native ads, and the error paths, with one Host recording
 * every callback. There is no polling loop: after each call the main looper is idled once and the
 * recorded events are asserted right away, so the assertions rely on every callback having been
 * delivered by that single idle. The Host is cleared between a load and the next phase, but the
 * list of loaded ads is kept for the whole test, so loadNative can read the ad it just loaded.
 */
package com.tradplus.ads.tanx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alimm.tanx.core.ad.loader.TanxAdLoader;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drives the Tanx adapters as the TradPlus host does, over the Tanx stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TanxAdaptersTest {

    private Activity activity;
    /**
     * JUnit creates a new test instance per test, so every test starts with an empty Host,
     * including its loaded list.
     */
    private final Host host = new Host();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalTradPlus.getInstance().setContext(activity);
        // Adapters read the context and activity from GlobalTradPlus.
        GlobalTradPlus.getInstance().setActivity(activity);
    }

    /**
     * Same pairing as in the Brinerix tests: later arguments are key/value pairs added to appId,
     * name and placementId, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> server(String placementId, String... more) {
        Map<String, String> server = new HashMap<>();
        server.put("appId", "tanx-app");
        server.put("name", "Tanx");
        server.put("placementId", placementId);
        for (int i = 0; i < more.length; i += 2) {
            server.put(more[i], more[i + 1]);
        }
        return server;
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewardsOnClose() {
        TanxInterstitialVideo adapter = new TanxInterstitialVideo();
        adapter.mLoadAdapterListener = host;
        Map<String, Object> local = new HashMap<>();
        local.put("user_id", "user-1");
        // The user id travels in the local extras and the mute setting in the server extras.
        adapter.loadCustomAd(activity, local, server("reward-pid", "video_mute", "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded null"), host.heard);
        assertTrue(adapter.isReady());

        host.clear();
        adapter.setShowListener(host);
        adapter.showAd();
        ShadowLooper.idleMainLooper();
        // Here the reward comes after video end, just before close.
        assertEquals(Arrays.asList("shown", "videoStart", "clicked", "videoEnd", "reward", "closed"), host.heard);
    }

    @Test
    public void rewardedVideoBidsThenReportsTheBidAdAsLoaded() {
        TanxInterstitialVideo adapter = new TanxInterstitialVideo();
        // Bidding reports to the Host as a C2S token listener rather than through
        // mLoadAdapterListener.
        adapter.getC2SBidding(activity, new HashMap<>(), server("reward-pid"), host);
        ShadowLooper.idleMainLooper();
        // The bid's "ecpm" entry is expected to equal the loader's BID_PRICE written as a double.
        assertEquals(Arrays.asList("bid " + (double) TanxAdLoader.BID_PRICE), host.heard);
        // A bid alone does not make the adapter ready; only the load that follows does.
        assertFalse(adapter.isReady());

        host.clear();
        adapter.mLoadAdapterListener = host;
        // The load after the bid is expected to report the ad that won the bid as loaded.
        adapter.loadCustomAd(activity, new HashMap<>(), server("reward-pid"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded null"), host.heard);
        assertTrue(adapter.isReady());
    }

    /**
     * Loads a native ad with optional extra server pairs, checks that exactly one ad was loaded,
     * clears heard and attaches the Host as show listener.
     */
    private TanxNativeAd loadNative(String... more) {
        TanxNative adapter = new TanxNative();
        adapter.mLoadAdapterListener = host;
        adapter.loadCustomAd(activity, new HashMap<>(), server("feed-pid", more));
        ShadowLooper.idleMainLooper();
        // clear() leaves the loaded list untouched, so this count covers every load in the test.
        assertEquals(1, host.loaded.size());
        host.clear();
        TanxNativeAd ad = (TanxNativeAd) host.loaded.get(0);
        ad.setAdShowListener(host);
        return ad;
    }

    @Test
    public void expressNativeIsRenderedShownClickedAndClosed() {
        // is_template_rendering "1" selects the express form, which the adapter renders itself.
        TanxNativeAd ad = loadNative("is_template_rendering", "1");
        assertEquals(TPBaseAd.AD_TYPE_NATIVE_EXPRESS, ad.getNativeAdType());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(ad.getRenderView());
        // Attaching the render view and idling once is expected to produce show, click and close
        // with no user action.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("shown", "clicked", "closed"), host.heard);
    }

    @Test
    public void selfRenderNativeIsRenderedShownClickedAndClosedOnce() {
        // Without the template setting the ad is self-rendered and the host builds the views from
        // the assets.
        TanxNativeAd ad = loadNative();
        assertEquals(TPBaseAd.AD_TYPE_NORMAL_NATIVE, ad.getNativeAdType());
        assertNotNull(ad.getTPNativeView().getTitle());
        ViewGroup adContainer = ad.getCustomAdContainer();
        TextView title = new TextView(activity);
        title.setText(ad.getTPNativeView().getTitle());
        adContainer.addView(title);
        adContainer.addView(ad.getTPNativeView().getMediaView());
        activity.setContentView(adContainer);
        ad.registerClickView(adContainer, new ArrayList<>(Arrays.asList(title)));
        ShadowLooper.idleMainLooper();
        // Each event is expected exactly once after registration, including the video events from
        // the media view.
        assertEquals(Arrays.asList("shown", "videoStart", "clicked", "videoEnd", "closed"), host.heard);
    }

    @Test
    public void errorPathsReachTheHost() {
        // empty server extras: the configuration error, and nothing more
        TanxInterstitialVideo adapter = new TanxInterstitialVideo();
        adapter.mLoadAdapterListener = host;
        // With no server extras the adapter is expected to report the configuration error and make
        // no load attempt.
        adapter.loadCustomAd(activity, new HashMap<>(), new HashMap<>());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("failed Native Network or Custom Event adapter was configured incorrectly."), host.heard);

        // a Tanx load error (empty pid) reaches loadAdapterLoadFailed with its code and message
        host.clear();
        adapter = new TanxInterstitialVideo();
        adapter.mLoadAdapterListener = host;
        // An empty placement id makes the Tanx loader fail with its parameter error.
        adapter.loadCustomAd(activity, new HashMap<>(), server(""));
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.heard.size());
        assertEquals("Third-party network failed to provide an ad.", host.errors.get(0).getTpMessage());
        // The code is the loader's ERROR_PARAM turned into text.
        assertEquals(TanxAdLoader.ERROR_PARAM + "", host.errors.get(0).getErrorCode());

        // a show with no loaded ad reports the show error
        host.clear();
        adapter.setShowListener(host);
        // There is no idle before the assertion, so this error has to be reported synchronously
        // inside showAd.
        adapter.showAd();
        assertEquals(Arrays.asList("videoError Didn't find valid adv.Show Failed"), host.heard);
    }

    /** The host's listeners, recording what they hear. */
    private static class Host implements TPLoadAdapterListener, TPShowAdapterListener, TPBaseAdapter.OnC2STokenListener {
        /**
         * One entry per callback, in arrival order.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Every ad handed to loadAdapterLoaded, null included; clear() does not empty it.
         */
        final List<TPBaseAd> loaded = new ArrayList<>();
        /**
         * Load and show errors, kept so tests can check their code and message.
         */
        final List<TPError> errors = new ArrayList<>();

        void clear() {
            heard.clear();
            errors.clear();
        }

        @Override
        public void loadAdapterLoaded(TPBaseAd ad) {
            loaded.add(ad);
            heard.add(ad == null ? "loaded null" : "loaded");
        }

        @Override
        public void loadAdapterLoadFailed(TPError error) {
            errors.add(error);
            heard.add("failed " + error.getTpMessage());
        }

        @Override
        public void onC2SBiddingResult(Map<String, Object> result) {
            // Records the "ecpm" entry of the bid result.
            heard.add("bid " + result.get("ecpm"));
        }

        @Override
        public void onC2SBiddingFailed(String code, String msg) {
            heard.add("bidFailed " + msg);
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
            errors.add(error);
            heard.add("videoError " + error.getTpMessage());
        }

        @Override
        public void onReward() {
            heard.add("reward");
        }

        /**
         * Pause, resume, skip, tap and progress record nothing, so the assertions never see them.
         */
        @Override
        public void onAdPause() {
        }

        @Override
        public void onAdResume() {
        }

        @Override
        public void onAdSkiped() {
        }

        @Override
        public void onAdTapped() {
        }

        @Override
        public void onAdProgress(float position, double duration) {
        }
    }
}
