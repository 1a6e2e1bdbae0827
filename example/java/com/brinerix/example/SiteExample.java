package com.brinerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.manager.AdsActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/**
 * Full-screen ads served as web pages (the site channel, units the config makes H5): load, show
 * in AdsActivity, the user taps the page's link, the countdown ends, the user closes it. No page
 * script runs under Robolectric, so the example does what the page and the web view would. Every
 * callback is printed.
 */
public class SiteExample implements ExampleRun.Step {

    @Override
    public void run(ExampleActivity activity) throws Exception {
        Printer interstitial = new Printer("site interstitial");
        BeesInterstitialAd.load(activity, "brx-interstitial-h5", new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd ad) {
                interstitial.print("onAdLoaded");
                ad.setAdListener(interstitial);
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                interstitial.end("onAdLoadFailed " + error);
            }
        });
        interstitial.showAndClose(activity, false);

        Printer rewarded = new Printer("site rewarded");
        BeesRewardedAd.load(activity, "brx-rewarded-h5", new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedAd ad) {
                rewarded.print("onAdLoaded");
                ad.setAdListener(rewarded);
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                rewarded.end("onAdLoadFailed " + error);
            }
        });
        rewarded.showAndClose(activity, true);
    }

    /**
     * Prints one ad's callbacks and plays the user, the page and the system around AdsActivity.
     */
    private static final class Printer extends FullscreenExample.Printer {

        Printer(String name) {
            super(name);
        }

        /**
         * Opens the AdsActivity that show started; the page completes the ad (pageCompletes) or
         * its countdown runs out; then the user closes it.
         */
        void showAndClose(ExampleActivity activity, boolean pageCompletes) throws Exception {
            if (!ExampleRun.waitFor(() -> ended || shadowOf(activity).peekNextStartedActivity() != null, 20000)) {
                print("no AdsActivity started within 20 s");
                return;
            }
            if (ended) {
                return;
            }
            ActivityController<AdsActivity> controller =
                    Robolectric.buildActivity(AdsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            AdsActivity ads = controller.get();
            WebView page = (WebView) ((FrameLayout) ads.findViewById(R.id.wgt_ad_container)).getChildAt(0);
            print("AdsActivity shows " + shadowOf(page).getLastLoadedUrl());

            tapLink(page, "https://advertiser.example/landing");
            Intent landing = shadowOf(ads).getNextStartedActivity();
            print("the user tapped the page's link; opened " + (landing == null ? null : landing.getDataString()));

            View close = ads.findViewById(R.id.wgt_iv_ad_close);
            if (pageCompletes) {
                // the page's script, once the ad has been watched
                Object template = shadowOf(page).getJavascriptInterface("site_template");
                Method message = template.getClass().getMethod("templateMessage", String.class);
                message.setAccessible(true);
                message.invoke(template, "{\"action\":\"completed\"}");
                ShadowLooper.idleMainLooper();
                print("the page said completed");
            } else {
                int seconds = 0;
                while (close.getVisibility() != View.VISIBLE && seconds < 120) {
                    ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
                    seconds++;
                }
                print("the countdown ran out after " + seconds + " s");
            }
            print("close button visible: " + (close.getVisibility() == View.VISIBLE));
            close.performClick();
            controller.pause().stop().destroy();
            await();
        }

        /**
         * What the web view does when the user taps a link on the page.
         */
        private static void tapLink(WebView page, String url) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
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
            });
        }
    }
}
