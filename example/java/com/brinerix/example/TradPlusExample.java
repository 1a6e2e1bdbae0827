/*
 * Drives each of this SDK's TradPlus adapters through the host's side of the contract and prints
 * what it hears. run sets the TradPlus context and activity first, then handles one format after
 * another. For each one, load builds a Printer, installs it as the adapter's load listener, calls
 * loadCustomAd with a local map and the server map that server builds, and blocks until a callback
 * whose name starts with "loadAdapter" arrives. The same Printer then becomes the show listener,
 * the ad is attached or shown, and every wait keys on Printer.last, the name of the latest
 * callback. The full-screen formats share showFullScreen, while banner, native and in-stream are
 * handled inline.
 */
package com.brinerix.example;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdMediaInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.base.common.TPVideoAdPlayer;
import com.tradplus.ads.base.common.TPVideoProgressUpdate;
import com.tradplus.ads.brinerix.BrinerixBanner;
import com.tradplus.ads.brinerix.BrinerixIntersitial;
import com.tradplus.ads.brinerix.BrinerixIntersitialVideo;
import com.tradplus.ads.brinerix.BrinerixMediaVideo;
import com.tradplus.ads.brinerix.BrinerixNative;
import com.tradplus.ads.brinerix.BrinerixSplash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does the TradPlus host's part for this SDK's adapters: loads each format through its adapter
 * with the keys the adapter reads, then shows it as TradPlus would (the user taps each ad and
 * closes the full-screen ones). Every listener callback is printed.
 */
public class TradPlusExample implements ExampleRun.Step {

    @Override
    public void run(ExampleActivity activity) {
        GlobalTradPlus.getInstance().setContext(activity);
        GlobalTradPlus.getInstance().setActivity(activity);

        // The banner's server map gets a third key, "ad_sizebrx-banner" with "3", so it holds four
        // entries: appId, name, placementId and that key.
        Printer banner = load(activity, new BrinerixBanner(), "tradplus banner", server("brx-banner", "ad_sizebrx-banner", "3"));
        // ad is set only by loadAdapterLoaded, so a failed or timed-out load leaves it null and
        // the whole banner step is skipped.
        if (banner.ad != null) {
            banner.ad.setAdShowListener(banner);
            // The render view is cast to ViewGroup because its first child is clicked below; a
            // view that is not a group would throw ClassCastException here.
            ViewGroup bannerView = (ViewGroup) banner.ad.getRenderView();
            ViewGroup slot = activity.addAdContainer();
            slot.addView(bannerView);
            // last starts as "" and is overwritten by each callback, so this waits up to 5 s for
            // the show callback once the view is in the layout.
            ExampleRun.waitFor(() -> banner.last.equals("onAdShown"), 5000);
            // The click goes to the render view's first child, as a user's tap on the banner
            // would.
            bannerView.getChildAt(0).performClick();
            ExampleRun.waitFor(() -> banner.last.equals("onAdClicked"), 5000);
            ((ViewGroup) slot.getParent()).removeView(slot);
        }

        BrinerixIntersitial interstitial = new BrinerixIntersitial();
        // Each full-screen adapter's own setShowListener and showAd are passed as method
        // references, because showFullScreen sees only the TPBaseAdapter type and calls them
        // through a Consumer and a Runnable.
        showFullScreen(activity, interstitial, "tradplus interstitial", server("brx-interstitial"), interstitial::setShowListener, interstitial::showAd);
        BrinerixIntersitialVideo rewarded = new BrinerixIntersitialVideo();
        // Rewarded and rewarded interstitial use the same adapter class; in the server map only
        // the adsource_type value, "1" or "2", tells them apart.
        showFullScreen(activity, rewarded, "tradplus rewarded", server("brx-rewarded", "adsource_type", "1"), rewarded::setShowListener, rewarded::showAd);
        BrinerixIntersitialVideo rewardedInterstitial = new BrinerixIntersitialVideo();
        showFullScreen(activity, rewardedInterstitial, "tradplus rewarded interstitial", server("brx-rewarded-interstitial", "adsource_type", "2"),
                rewardedInterstitial::setShowListener, rewardedInterstitial::showAd);
        BrinerixSplash splash = new BrinerixSplash();
        showFullScreen(activity, splash, "tradplus splash", server("brx-app-open"), splash::setShowListener, splash::showAd);

        // the host fetches the ad's images before it is told of the ad
        Map<String, Object> nativeLocal = new HashMap<>();
        nativeLocal.put("need_down_load_img", "true");
        // The five-argument load is used so that nativeLocal reaches loadCustomAd; every other
        // format gets an empty local map.
        Printer nativeAd = load(activity, new BrinerixNative(), "tradplus native", nativeLocal, server("brx-native"));
        if (nativeAd.ad != null) {
            // The host lays out the assets in its own views, inside the ad's container.
            TPBaseAd ad = nativeAd.ad;
            ad.setAdShowListener(nativeAd);
            // Only the assets come from the ad; the host builds the title, body and call-to-action
            // views itself.
            TPNativeAdView assets = ad.getTPNativeView();
            LinearLayout layout = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText(assets.getTitle());
            TextView body = new TextView(activity);
            body.setText(assets.getSubTitle());
            Button cta = new Button(activity);
            cta.setText(assets.getCallToAction());
            layout.addView(title);
            layout.addView(body);
            layout.addView(cta);
            // The nesting ends up as slot → the ad's custom container → layout → title, body, cta.
            ad.getCustomAdContainer().addView(layout);
            ViewGroup slot = activity.addAdContainer();
            slot.addView(ad.getCustomAdContainer());
            // The whole layout and the three asset views, in a mutable ArrayList, are registered
            // for clicks; the cta clicked below is one of them.
            ad.registerClickView(layout, new ArrayList<>(Arrays.asList(title, body, cta)));
            ExampleRun.waitFor(() -> nativeAd.last.equals("onAdShown"), 20000);
            cta.performClick();
            ExampleRun.waitFor(() -> nativeAd.last.equals("onAdClicked"), 5000);
            ((ViewGroup) slot.getParent()).removeView(slot);
        }

        BrinerixMediaVideo media = new BrinerixMediaVideo();
        // The player is handed to the adapter before the load; Player below plays a fixed 5 s ad.
        media.setAdVideoPlayer(new Player());
        // For in-stream, the placementId is a full ad tag URL, with video_protocol "2" as an extra
        // key.
        Printer video = load(activity, media, "tradplus in-stream",
                server("https://ads.example/gampad/ads?iu=/6499/example/in-stream&sz=640x480", "video_protocol", "2"));
        if (video.ad != null) {
            // The show listener is set on the adapter only after the load succeeded, and start
            // then plays through Player; the run waits up to 5 s for onAdClosed.
            media.setShowListener(video);
            video.ad.start();
            ExampleRun.waitFor(() -> video.last.equals("onAdClosed"), 5000);
        }
    }

    /**
     * Builds the server map: fixed appId and name, the placement, then the extra arguments read as
     * key, value pairs. For example, server("brx-rewarded", "adsource_type", "1") gives four
     * entries. An odd count of extra arguments throws ArrayIndexOutOfBoundsException at more[i +
     * 1], and a repeated key, placementId included, keeps its last value.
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

    /**
     * Passes a fresh, empty, mutable local map, for formats that need no local keys.
     */
    private static Printer load(ExampleActivity activity, TPBaseAdapter adapter, String name, Map<String, String> server) {
        return load(activity, adapter, name, new HashMap<>(), server);
    }

    /**
     * Returns the Printer whether or not the load succeeded. The prefix wait matches both
     * loadAdapterLoaded and loadAdapterLoadFailed, and after 10 s with neither it returns with
     * last still "" and ad null. The listener field is assigned before loadCustomAd, so a callback
     * made during that call is heard.
     */
    private static Printer load(ExampleActivity activity, TPBaseAdapter adapter, String name, Map<String, Object> local, Map<String, String> server) {
        Printer heard = new Printer(name);
        adapter.mLoadAdapterListener = heard;
        adapter.loadCustomAd(activity, local, server);
        ExampleRun.waitFor(() -> heard.last.startsWith("loadAdapter"), 10000);
        return heard;
    }

    private static void showFullScreen(ExampleActivity activity, TPBaseAdapter adapter, String name, Map<String, String> server,
                                       Consumer<TPShowAdapterListener> setShowListener, Runnable showAd) {
        // A failed or timed-out load ends the format here, with no show listener set and no clean.
        Printer heard = load(activity, adapter, name, server);
        if (!adapter.isReady()) {
            return;
        }
        // The Printer that heard the load also hears the show, so last carries on from
        // "loadAdapterLoaded".
        setShowListener.accept(heard);
        showAd.run();
        // the user taps the ad on screen, then closes it
        if (ExampleRun.waitFor(() -> FullScreenAd.showing() != null && heard.last.startsWith("onAd"), 5000)) {
            FullScreenAd.showing().click();
            ExampleRun.waitFor(() -> heard.last.equals("onAdClicked"), 5000);
            FullScreenAd.showing().close();
        }
        ExampleRun.waitFor(() -> heard.last.equals("onAdClosed"), 5000);
        // clean runs on every path past isReady, after the close wait either succeeds or times
        // out.
        adapter.clean();
    }

    /**
     * The host's video player: plays an ad of 5 s at once, reporting half way and the end.
     */
    private static class Player implements TPVideoAdPlayer {
        /**
         * Callbacks the adapter registers; add allows duplicates and remove drops one occurrence.
         */
        private final List<TPVideoAdPlayerCallback> callbacks = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * 0 until the first play posts 2500; getAdProgress reports it against a fixed 5000 ms.
         */
        private long position;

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
            ExampleRun.print("tradplus in-stream: player loads %s", mediaInfo.getUrl());
        }

        /**
         * onPlay goes out at once. The progress of 2500 of 5000 and then onEnded are posted to the
         * main looper in that order, so they run after the current main-thread message, the
         * mid-point first.
         */
        @Override
        public void playAd(TPAdMediaInfo mediaInfo) {
            each(c -> c.onPlay(mediaInfo));
            handler.post(() -> {
                position = 2500;
                each(c -> c.onAdProgress(mediaInfo, getAdProgress()));
            });
            handler.post(() -> each(c -> c.onEnded(mediaInfo)));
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
            return new TPVideoProgressUpdate(position, 5000);
        }

        /**
         * Iterates a copy, so a callback that adds or removes callbacks while it is being called
         * cannot disturb the loop with a ConcurrentModificationException.
         */
        private void each(Consumer<TPVideoAdPlayerCallback> call) {
            for (TPVideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                call.accept(callback);
            }
        }
    }

    /**
     * The host's load and show listeners for one ad, printing what they hear.
     */
    static class Printer implements TPLoadAdapterListener, TPShowAdapterListener {
        private final String name;
        /**
         * "" until the first callback, so every equals or startsWith wait fails until something is
         * heard; each callback overwrites it, so a wait only ever sees the latest name.
         */
        String last = "";
        /**
         * Set only by loadAdapterLoaded, and left null when the adapter passes null there.
         */
        TPBaseAd ad;

        Printer(String name) {
            this.name = name;
        }

        /**
         * last is set before printing, so a waiting condition may see the name before its line
         * appears.
         */
        void heard(String what) {
            last = what;
            ExampleRun.print("%s: %s", name, what);
        }

        @Override
        public void loadAdapterLoaded(TPBaseAd ad) {
            // A null ad prints "loadAdapterLoaded " with an empty class name, which still starts
            // with "loadAdapter" and ends load's wait.
            this.ad = ad;
            heard("loadAdapterLoaded " + (ad == null ? "" : ad.getClass().getSimpleName()));
        }

        @Override
        public void loadAdapterLoadFailed(TPError error) {
            heard("loadAdapterLoadFailed " + error);
        }

        @Override
        public void onAdShown() {
            heard("onAdShown");
        }

        @Override
        public void onAdClicked() {
            heard("onAdClicked");
        }

        @Override
        public void onAdClosed() {
            heard("onAdClosed");
        }

        @Override
        public void onAdVideoStart() {
            heard("onAdVideoStart");
        }

        @Override
        public void onAdVideoEnd() {
            heard("onAdVideoEnd");
        }

        @Override
        public void onAdVideoError(TPError error) {
            heard("onAdVideoError " + error);
        }

        @Override
        public void onReward() {
            heard("onReward");
        }

        @Override
        public void onAdPause() {
            heard("onAdPause");
        }

        @Override
        public void onAdResume() {
            heard("onAdResume");
        }

        @Override
        public void onAdSkiped() {
            heard("onAdSkiped");
        }

        @Override
        public void onAdTapped() {
            heard("onAdTapped");
        }

        @Override
        public void onAdProgress(float position, double duration) {
            // Prints the float and the double as Java formats them, for example 2.5f and 5.0 give
            // "onAdProgress 2.5/5.0".
            heard("onAdProgress " + position + "/" + duration);
        }
    }
}
