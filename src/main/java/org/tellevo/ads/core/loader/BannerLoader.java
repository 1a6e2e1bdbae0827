/*
 * Loads Ad Manager banners at a requested size after the prebid step has set the request's
 * targeting. When requestWithCallback reports the request ready, requestAdView reuses the cached
 * view if its size matches, otherwise builds a new one, stores the listener and starts the load.
 * The view's AdListener reads loadListener only when a result arrives, so results go to the most
 * recent caller. The context and the view are both held weakly.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;
import org.tellevo.ads.core.internal.GoogleBannerAdWrapper;

public final class BannerLoader extends RtbAdLoader {

    /**
     * The view is built with this original context, not the application context kept by the base;
     * once it has been collected, loads fail with a context error.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Starts empty, so the first load always builds a view; the raw reference is cast back to
     * AdManagerAdView when read.
     */
    private WeakReference adViewRef = new WeakReference<>(null);
    /**
     * The listener of the latest load. The view reports to it, so a reused view answers the load
     * that asked.
     */
    private GoogleAdLoadListener loadListener;

    public BannerLoader(Context context, AdsChannel channel, AdsFormat format, String adUnitId) {
        super(context, channel, format, adUnitId);
        this.contextRef = new WeakReference<>(context);
    }

    public void loadAd(final int width, final int height, final GoogleAdLoadListener listener) {
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", width, height));

        requestWithCallback(width, height, (adRequest, bidJson) -> {
            logAd("start request ad manager...");
            requestAdView(adRequest, new AdSize(width, height), listener);
        });
    }

    private void requestAdView(AdManagerAdRequest adRequest, AdSize adSize, GoogleAdLoadListener listener) {
        Context context = contextRef.get();
        if (context == null) {
            listener.onAdLoadFailure(AdsError.createContextError());
            return;
        }
        // A view's size is set once, so a view is reused only for the size it was built with; a
        // later load with another size gets a new view.
        AdManagerAdView adManagerAdView = (AdManagerAdView) adViewRef.get();
        // A view that has been garbage-collected since the last load also leads to a new one, for
        // example a 320x50 load after the earlier 320x50 view was collected.
        if (adManagerAdView == null || !adSize.equals(adManagerAdView.getAdSize())) {
            adManagerAdView = createAdView(context, adSize);
            adViewRef = new WeakReference<>(adManagerAdView);
        }
        // Set before loadAd so the view's callbacks find it; every view this loader builds reads
        // this same field, so a result from an earlier load still running also reaches the latest
        // listener.
        loadListener = listener;
        adManagerAdView.loadAd(adRequest);
    }

    private AdManagerAdView createAdView(Context context, AdSize adSize) {
        final AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(getAdUnitId());
        // Whether the video starts muted comes from the config flag read when the loader was
        // constructed.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(isAdMuted()).build();
        adView.setVideoOptions(videoOptions);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logAd("onAdLoaded: " + adView);
                // Here this is the AdListener itself, handed to the wrapper together with the
                // view.
                loadListener.onAdLoadSuccess(new GoogleBannerAdWrapper(getAdsChannel(), getAdsFormat(), getAdUnitId(), adView, this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                logAd("onAdFailedToLoad: " + adError.getMessage());
                loadListener.onAdLoadFailure(AdsError.createGoogleAdError(adError.getMessage()));
            }
        });
        return adView;
    }
}
