/*
 * Takes the TradPlus host's place for the Tanx adapters: it gives GlobalTradPlus the activity,
 * then runs a rewarded video through C2S bidding, load and show, then two native loads. The native
 * loads use an express form (is_template_rendering "1") and a self-render form. A TradPlusExample
 * Printer serves as the bidding, load and show listener; the waits poll its last string and, for
 * natives, its ad field. server() builds each adapter's settings map, and each adapter is cleaned
 * after its step.
 */
package com.brinerix.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.tanx.TanxInterstitialVideo;
import com.tradplus.ads.tanx.TanxNative;
import com.brinerix.example.TradPlusExample.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the TradPlus host's part for the Tanx adapters over the Tanx stand-in: a rewarded video
 * bid for, loaded and shown, and a Tanx native ad in its express and self-render forms, loaded and
 * rendered. Every listener callback is printed.
 */
public class TanxExample implements ExampleRun.Step {

    @Override
    public void run(ExampleActivity activity) {
        // Set before any adapter is created or called.
        GlobalTradPlus.getInstance().setContext(activity);
        GlobalTradPlus.getInstance().setActivity(activity);

        // Local extras shared by the bid and the load of the rewarded video.
        Map<String, Object> local = new HashMap<>();
        local.put("user_id", "example-user");
        TanxInterstitialVideo reward = new TanxInterstitialVideo();
        Printer rewardHeard = new Printer("tanx reward");
        reward.getC2SBidding(activity, local, server("tanx-reward"), new TPBaseAdapter.OnC2STokenListener() {
            @Override
            public void onC2SBiddingResult(Map<String, Object> result) {
                rewardHeard.heard("onC2SBiddingResult " + result);
            }

            @Override
            public void onC2SBiddingFailed(String code, String msg) {
                rewardHeard.heard("onC2SBiddingFailed " + code + " " + msg);
            }
        });
        // Waits up to 5 s for either bidding outcome; the load below runs whatever the result.
        ExampleRun.waitFor(() -> rewardHeard.last.startsWith("onC2SBidding"), 5000);
        // The load listener is assigned straight to the adapter's field before loadCustomAd, so
        // load results reach the Printer.
        reward.mLoadAdapterListener = rewardHeard;
        reward.loadCustomAd(activity, local, server("tanx-reward"));
        // Shows only if a load callback came within 5 s and the adapter reports ready; otherwise
        // it goes straight to clean.
        if (ExampleRun.waitFor(() -> rewardHeard.last.startsWith("loadAdapter"), 5000) && reward.isReady()) {
            reward.setShowListener(rewardHeard);
            reward.showAd();
            // Waits up to 5 s for onAdClosed as the end of the show.
            ExampleRun.waitFor(() -> rewardHeard.last.equals("onAdClosed"), 5000);
        }
        reward.clean();

        showNative(activity, "tanx native express", server("tanx-feed", "is_template_rendering", "1"));
        showNative(activity, "tanx native self-render", server("tanx-feed"));
    }

    /**
     * more is read as key/value pairs, e.g. ("is_template_rendering", "1") adds one entry; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> server(String placementId, String... more) {
        Map<String, String> server = new HashMap<>();
        server.put("appId", "tanx-example");
        server.put("name", "Tanx");
        server.put("placementId", placementId);
        for (int i = 0; i < more.length; i += 2) {
            server.put(more[i], more[i + 1]);
        }
        return server;
    }

    private static void showNative(ExampleActivity activity, String name, Map<String, String> server) {
        TanxNative adapter = new TanxNative();
        Printer heard = new Printer(name);
        adapter.mLoadAdapterListener = heard;
        // Native loads pass an empty local map.
        adapter.loadCustomAd(activity, new HashMap<>(), server);
        // Returns if neither an ad nor a load failure arrived within 5 s, or if no ad was
        // delivered; nothing has been put on screen by then.
        if (!ExampleRun.waitFor(() -> heard.ad != null || heard.last.startsWith("loadAdapterLoadFailed"), 5000) || heard.ad == null) {
            return;
        }
        TPBaseAd ad = heard.ad;
        ad.setAdShowListener(heard);
        // The host renders the ad: an express ad brings its view; a self-render one gets the
        // host's layout, filled from its TPNativeAdView, inside the ad's own container.
        FrameLayout slot = activity.addAdContainer();
        if (ad.getNativeAdType() == TPBaseAd.AD_TYPE_NATIVE_EXPRESS) {
            slot.addView(ad.getRenderView());
        } else {
            ViewGroup container = ad.getCustomAdContainer();
            TextView title = new TextView(activity);
            // The title view shows title and subtitle joined as "title / subtitle".
            title.setText(ad.getTPNativeView().getTitle() + " / " + ad.getTPNativeView().getSubTitle());
            ExampleRun.print("%s: title %s, advertiser %s", name, ad.getTPNativeView().getTitle(), ad.getTPNativeView().getAdvertiserName());
            container.addView(title);
            // The media view is added only when the native view provides one.
            if (ad.getTPNativeView().getMediaView() != null) {
                container.addView(ad.getTPNativeView().getMediaView());
            }
            slot.addView(container);
            // Only the title is registered as a click view, with the ad's container as the root.
            ArrayList<View> clickViews = new ArrayList<>();
            clickViews.add(title);
            ad.registerClickView(container, clickViews);
        }
        // Waits up to 5 s for onAdClosed, then removes the slot whether or not it came.
        ExampleRun.waitFor(() -> heard.last.equals("onAdClosed"), 5000);
        ((ViewGroup) slot.getParent()).removeView(slot);
        // The adapter is cleaned after its view has left the screen.
        adapter.clean();
    }
}
