// Stand-in for Google Mobile Ads (not the real SDK).
//
// One served native ad: distinct text assets, a star rating, and an icon and a main image that
// are bitmaps of a real size (also given as the MediaContent). Impression and clicks go to the
// AdListener of the AdLoader that loaded it, posted to the main Looper; NativeAdView reports
// them. After destroy() nothing more is reported.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class NativeAd {

    private final Image icon;
    private final Image image;
    private AdListener adListener;
    private boolean impressed;

    public NativeAd(Context context, AdListener adListener) {
        this.adListener = adListener;
        icon = new Image(bitmap(context, 128, 128, 0xFF3F51B5), null);
        image = new Image(bitmap(context, 1200, 628, 0xFF009688), null);
    }

    private static Drawable bitmap(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getHeadline() {
        return "Stand-in headline";
    }

    public String getBody() {
        return "Stand-in body text";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public MediaContent getMediaContent() {
        return new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return image.getDrawable();
            }

            @Override
            public float getAspectRatio() {
                Drawable d = image.getDrawable();
                return (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
            }
        };
    }

    public void destroy() {
        adListener = null;
    }

    /** Reports the impression, once. */
    void recordImpression() {
        if (!impressed) {
            impressed = true;
            dispatch(AdListener::onAdImpression);
        }
    }

    /** Reports a tap: the click, then the opened landing page. */
    void recordClick() {
        dispatch(AdListener::onAdClicked);
        dispatch(AdListener::onAdOpened);
    }

    private void dispatch(Consumer<AdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l != null) {
                event.accept(l);
            }
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static final class Image {
        private final Drawable drawable;
        private final Uri uri;

        private Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
