/*
 * Loads and shows the four full-screen formats in turn, each with its own Printer acting as the
 * ad's listener. A successful load prints, attaches the Printer and shows the ad on the activity;
 * a failed load ends the Printer at once. await pumps the main looper until ended is set by a load
 * failure, a display failure or onAdHidden. Because each await returns before the next load
 * starts, only one ad is in progress at a time. On impression the Printer clicks and closes
 * whatever FullScreenAd reports as showing.
 */
package com.brinerix.example;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.ads.BeesRewardedInterstitialAd;
import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.callback.RewardedInterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;
import com.google.android.gms.ads.FullScreenAd;

import org.tellevo.ads.common.error.AdsError;

/**
 * The four full-screen formats through Google: load, show, and the user taps the ad and closes
 * it. Every callback is printed.
 */
public class FullscreenExample implements ExampleRun.Step {

    @Override
    public void run(ExampleActivity activity) {
        Printer interstitial = new Printer("interstitial");
        BeesInterstitialAd.load(activity, "brx-interstitial", new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd ad) {
                interstitial.print("onAdLoaded");
                // The listener is attached before show, so display and impression callbacks reach
                // the Printer.
                ad.setAdListener(interstitial);
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                interstitial.end("onAdLoadFailed " + error);
            }
        });
        // Blocks here for up to 20 s, so the rewarded load starts only after the interstitial has
        // ended or timed out.
        interstitial.await();

        Printer rewarded = new Printer("rewarded");
        BeesRewardedAd.load(activity, "brx-rewarded", new RewardedAdLoadCallback() {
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
        rewarded.await();

        Printer rewardedInterstitial = new Printer("rewarded interstitial");
        BeesRewardedInterstitialAd.load(activity, "brx-rewarded-interstitial", new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedInterstitialAd ad) {
                rewardedInterstitial.print("onAdLoaded");
                ad.setAdListener(rewardedInterstitial);
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                rewardedInterstitial.end("onAdLoadFailed " + error);
            }
        });
        rewardedInterstitial.await();

        Printer appOpen = new Printer("app open");
        BeesAppOpenAd.load(activity, "brx-app-open", new AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesAppOpenAd ad) {
                appOpen.print("onAdLoaded");
                ad.setAdListener(appOpen);
                ad.show(activity);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                appOpen.end("onAdLoadFailed " + error);
            }
        });
        appOpen.await();
    }

    /**
     * Prints one ad's callbacks. Once the ad has made its impression, the user taps it and closes
     * it (the Google stand-in's click and close).
     */
    static class Printer implements BeesRewardedListener {

        private final String name;
        /**
         * Set only through end and polled by await's lambda; package-private so subclasses in the
         * package can read it too.
         */
        boolean ended;

        Printer(String name) {
            this.name = name;
        }

        void print(String callback) {
            ExampleRun.print("%s: %s", name, callback);
        }

        /**
         * Used for the callbacks that finish an ad: load failure, display failure and hidden.
         */
        void end(String callback) {
            print(callback);
            ended = true;
        }

        void await() {
            // waitFor returns false on a timeout or an interrupt; the message is printed and run
            // moves on to the next format anyway.
            if (!ExampleRun.waitFor(() -> ended, 20000)) {
                print("no end within 20 s");
            }
        }

        @Override
        public void onAdDisplayed() {
            print("onAdDisplayed");
        }

        @Override
        public void onAdImpression() {
            print("onAdImpression");
            // If nothing is showing, no click or close happens, and the Printer waits for
            // onAdHidden until await times out.
            FullScreenAd onScreen = FullScreenAd.showing();
            if (onScreen != null) {
                onScreen.click();
                onScreen.close();
            }
        }

        @Override
        public void onAdClicked() {
            print("onAdClicked");
        }

        /**
         * Prints the reward but does not end the ad; only onAdHidden or a failure does.
         */
        @Override
        public void onAdUserRewarded() {
            print("onAdUserRewarded");
        }

        @Override
        public void onAdHidden() {
            end("onAdHidden");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            end("onAdDisplayFailed " + error);
        }
    }
}
