// Stand-in for Google Mobile Ads (not the real SDK).
//
// Loads one native ad. loadAd calls back exactly once, later, on the main Looper (under
// Robolectric: idle the main looper):
//  - a blank ad unit id: the AdListener's onAdFailedToLoad(LoadAdError);
//  - a custom format is registered and the request's targeting carries "ba_app_cache_id" (the
//    key the custom format is served for): that format's listener gets a NativeCustomFormatAd
//    whose text assets echo the request's targeting values, so getText("ba_app_cache_id")
//    returns the id the request sent; its recordImpression() and performClick(asset) report to
//    this loader's AdListener, posted to the main Looper;
//  - otherwise: the native listener gets a NativeAd, which reports its impression and clicks
//    through this loader's AdListener (see NativeAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.function.Consumer;

public final class AdLoader {

    private static final String CUSTOM_FORMAT_KEY = "ba_app_cache_id";

    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        customListener = builder.customListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        Bundle targeting = new Bundle(request.getCustomTargeting());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", "com.google.android.gms.ads"));
                }
            } else if (customListener != null && targeting.containsKey(CUSTOM_FORMAT_KEY)) {
                customListener.onCustomFormatAdLoaded(new NativeCustomFormatAd() {
                    private boolean impressed;

                    @Override
                    public CharSequence getText(String assetName) {
                        return targeting.getString(assetName);
                    }

                    @Override
                    public void recordImpression() {
                        if (!impressed) {
                            impressed = true;
                            dispatch(AdListener::onAdImpression);
                        }
                    }

                    @Override
                    public void performClick(String assetName) {
                        dispatch(AdListener::onAdClicked);
                        dispatch(AdListener::onAdOpened);
                    }
                });
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd(context, adListener));
            }
        });
    }

    private void dispatch(Consumer<AdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                event.accept(adListener);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** The click listener may be null; clicks then go to the AdListener. */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /** The stand-in always serves one image ad, so the options change nothing. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
