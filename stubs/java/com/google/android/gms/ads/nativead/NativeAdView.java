// Stand-in for Google Mobile Ads (not the real SDK).
//
// The container of a native ad. The asset setters only keep the views; setNativeAd binds them.
// User actions: a tap on a bound asset view (performClick() on it, or a real tap) reports
// onAdClicked, then onAdOpened, to the loader's AdListener; the impression is reported once, when
// this view is in a window with an ad set (at setNativeAd if already attached, else on attach).
// destroy() unbinds the asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdView extends FrameLayout {

    private final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        assetViews.put("body", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("callToAction", view);
    }

    public void setAdvertiserView(View view) {
        assetViews.put("advertiser", view);
    }

    public void setIconView(View view) {
        assetViews.put("icon", view);
    }

    public void setStarRatingView(View view) {
        assetViews.put("starRating", view);
    }

    public void setImageView(View view) {
        assetViews.put("image", view);
    }

    public void setMediaView(MediaView view) {
        assetViews.put("media", view);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        for (View view : assetViews.values()) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    NativeAd bound = nativeAd;
                    if (bound != null) {
                        bound.recordClick();
                    }
                });
            }
        }
        if (ad != null && isAttachedToWindow()) {
            ad.recordImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    public void destroy() {
        for (View view : assetViews.values()) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
        assetViews.clear();
        nativeAd = null;
    }
}
