// Stand-in for Google Mobile Ads (not the real SDK).
//
// A banner view. Every callback is posted to the main Looper (under Robolectric: idle the main
// looper to get it). loadAd fills when the view's ad unit id is not blank (onAdLoaded) and fails
// with a LoadAdError when it is. Each filled ad reports onAdImpression once, when the view is in
// a window (at once if it already is, else when it is attached). The user's tap is the view's own
// click: performClick() on this view (or a real tap) reports onAdClicked, then onAdOpened. The
// listener is read when each event is delivered; after destroy() nothing more is reported.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.function.Consumer;

public final class AdManagerAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionPending;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(0xFFE0E0E0);
    }

    /** The banner takes at least the ad size (in dp). */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The stand-in serves no video, so the options change nothing. */
    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            AdListener l = adListener;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (l != null) {
                    l.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", "com.google.android.gms.ads"));
                }
                return;
            }
            loaded = true;
            impressionPending = true;
            if (l != null) {
                l.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (impressionPending) {
            impressionPending = false;
            dispatch(AdListener::onAdImpression);
        }
    }

    @Override
    public boolean performClick() {
        if (loaded) {
            dispatch(AdListener::onAdClicked);
            dispatch(AdListener::onAdOpened);
        }
        return super.performClick();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        impressionPending = false;
        adListener = null;
    }

    private void dispatch(Consumer<AdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (!destroyed && l != null) {
                event.accept(l);
            }
        });
    }
}
