// Stand-in for Google Mobile Ads (not the real SDK). This base class is the stand-in's own: it
// holds what the four full-screen kinds (interstitial, app open, rewarded, rewarded interstitial)
// share.
//
// The stand-in starts no ad activity. Every callback is posted to the main Looper (under
// Robolectric: idle the main looper to get it). A load fills when the ad unit id is not blank and
// fails with a LoadAdError when it is. show() makes the ad the one on screen and reports showed,
// then impression; a second show, or a show without an Activity, reports a show failure instead.
// The user's actions on the ad on screen are done through two public methods:
//   FullScreenAd.showing()  the ad now on screen, or null;
//   click()                 the user taps the ad: onAdClicked;
//   close()                 the user closes the ad: a rewarded kind first earns its reward
//                           (onUserEarnedReward), then onAdDismissedFullScreenContent.
// The content callback is read when each event is delivered, so after
// setFullScreenContentCallback(null) no further event reaches the old one.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

public abstract class FullScreenAd {

    private static FullScreenAd showing;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Calls back exactly once, later: onAdLoaded(ad) for a non-blank ad unit id, else onAdFailedToLoad. */
    protected static <T extends FullScreenAd> void deliver(T ad, AdLoadCallback<T> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.getAdUnitId() == null || ad.getAdUnitId().trim().isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    /** The ad now on screen (shown and not yet closed), or null. */
    public static FullScreenAd showing() {
        return showing;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad; rewardListener is null for the kinds without a reward. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown || activity == null) {
            String message = shown ? "The ad has already been shown." : "The activity is null.";
            dispatch(c -> c.onAdFailedToShowFullScreenContent(new AdError(3, message, "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        this.rewardListener = rewardListener;
        showing = this;
        dispatch(FullScreenContentCallback::onAdShowedFullScreenContent);
        dispatch(FullScreenContentCallback::onAdImpression);
    }

    /** The user taps the ad on screen. */
    public void click() {
        if (showing == this) {
            dispatch(FullScreenContentCallback::onAdClicked);
        }
    }

    /** The user closes the ad on screen; a rewarded kind earns its reward first. */
    public void close() {
        if (showing != this) {
            return;
        }
        showing = null;
        OnUserEarnedRewardListener listener = rewardListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem() {
            }));
        }
        dispatch(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void dispatch(Consumer<FullScreenContentCallback> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback c = callback;
            if (c != null) {
                event.accept(c);
            }
        });
    }
}
