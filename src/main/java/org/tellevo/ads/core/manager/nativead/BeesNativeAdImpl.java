/*
 * Holds a native ad's assets as final fields copied once from a Builder, plus the tag strings that
 * mark views for binding. The constructor keeps the star rating only when it is at least 3.
 * destroy, getAdContainer and registerViewForInteraction do nothing here (no-op, null, false).
 * Network-specific subclasses such as AdMobNativeAd override them and read these tags to route
 * views.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

/**
 * 原生广告
 */
public class BeesNativeAdImpl extends BeesNativeAd {
    // tag
    public static final String TAG_VIEW_ADVERTISER = "wgt_native_advertiser";
    /**
     * Tags are compared as Strings against View.getTag(), so a layout must set exactly these
     * strings for a view to be bound.
     */
    public static final String TAG_VIEW_BODY = "wgt_native_body";
    public static final String TAG_VIEW_CALL_TO_ACTION = "wgt_native_call_to_action";
    public static final String TAG_VIEW_ICON = "wgt_native_icon";
    public static final String TAG_VIEW_MEDIA = "wgt_native_media";
    public static final String TAG_VIEW_STAR_RATING = "wgt_native_star_rating";
    public static final String TAG_VIEW_TITLE = "wgt_native_title";

    private final String advertiser;
    private final String body;
    private final String callToAction;
    private final String title;
    private final NativeAdImage iconImage;
    private final View mediaView;
    private final float mediaAspectRatio;
    private final Double starRating;
    /**
     * The network's raw ad object, kept untyped; callers of getAd must cast it to the network's
     * own type.
     */
    private final Object ad;
    private boolean expired;

    /**
     * Reads the builder's fields directly; values the builder never set stay null, or 0 for
     * mediaAspectRatio.
     */
    protected BeesNativeAdImpl(Builder builder) {
        this.title = builder.title;
        this.body = builder.body;
        this.advertiser = builder.advertiser;
        this.callToAction = builder.callToAction;
        this.iconImage = builder.iconImage;
        this.mediaView = builder.mediaView;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        // 评分低于3时不展示
        if (builder.starRating != null && builder.starRating >= 3) {
            // For example 4.5 and 3.0 are kept, while 2.9 and null both end up as null.
            this.starRating = builder.starRating;
        } else {
            this.starRating = null;
        }
        this.ad = builder.ad;
    }

    public Object getAd() {
        return ad;
    }

    @Override
    public String getAdvertiser() {
        return this.advertiser;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public String getCallToAction() {
        return this.callToAction;
    }

    @Override
    public NativeAdImage getIconImage() {
        return this.iconImage;
    }

    @Override
    public float getMediaAspectRatio() {
        // Returns 0 when the builder never set a ratio.
        return this.mediaAspectRatio;
    }

    @Override
    public View getMediaView() {
        return this.mediaView;
    }

    @Override
    public Double getStarRating() {
        // Null means either that no rating was given or that it was below 3.
        return this.starRating;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public boolean isExpired() {
        return this.expired;
    }

    @Override
    public String toString() {
        // Lists every field, including the raw ad object through its own toString.
        return String.format("BeesNativeAd{Title='%s', Advertiser='%s', Body='%s', CallToAction='%s', IconImage=%s, MediaView=%s, MediaContentAspectRatio=%s, StarRating=%s, isExpired=%s, ad=%s}",
                title, advertiser, body, callToAction, iconImage, mediaView, mediaAspectRatio, starRating, expired, ad);
    }

    /**
     * The base version releases nothing; AdMobNativeAd calls it before freeing its own ad and
     * view.
     */
    public void destroy() {
    }

    public ViewGroup getAdContainer() {
        return null;
    }

    /**
     * Returns false to report that no views were bound; a subclass that binds them returns true.
     */
    public boolean registerViewForInteraction(View containerView, List<View> clickableViews) {
        return false;
    }

    /**
     * Builder for {@link BeesNativeAdImpl}.
     */
    public static final class Builder {
        /**
         * Used as the log tag for every setter's log line.
         */
        private final String logTag;
        private String advertiser;
        private String body;
        private String callToAction;
        private String title;
        private NativeAdImage iconImage;
        private Double starRating;
        private View mediaView;
        /**
         * Primitive, so it starts at 0 rather than null.
         */
        private float mediaAspectRatio;
        private Object ad;

        public Builder(String logTag) {
            this.logTag = logTag;
        }

        public Builder setAdvertiser(String advertiser) {
            AdsLog.iTag(logTag, "Processed native advertiser: %s", advertiser);
            this.advertiser = advertiser;
            return this;
        }

        public Builder setBody(String body) {
            AdsLog.iTag(logTag, "Processed native body: %s", body);
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            AdsLog.iTag(logTag, "Processed native callToAction: %s", callToAction);
            this.callToAction = callToAction;
            return this;
        }

        public Builder setTitle(String title) {
            AdsLog.iTag(logTag, "Processed native title: %s", title);
            this.title = title;
            return this;
        }

        public Builder setIconImage(NativeAdImage iconImage) {
            AdsLog.iTag(logTag, "Processed native iconImage: %s", iconImage);
            this.iconImage = iconImage;
            return this;
        }

        /**
         * Stores the value as given, even below 3; the filtering happens in the BeesNativeAdImpl
         * constructor.
         */
        public Builder setStarRating(Double starRating) {
            AdsLog.iTag(logTag, "Processed native starRating: %s", starRating);
            this.starRating = starRating;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            AdsLog.iTag(logTag, "Processed native media view: %s", mediaView);
            this.mediaView = mediaView;
            return this;
        }

        public Builder setMediaAspectRatio(float mediaAspectRatio) {
            // Logged with %f, unlike the other setters, because the value is a float.
            AdsLog.iTag(logTag, "Processed native aspectRatio: %f", mediaAspectRatio);
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        /**
         * Each setter returns the builder for chaining; calling a setter twice keeps the last
         * value.
         */
        public Builder setAd(Object ad) {
            AdsLog.iTag(logTag, "Processed native ad: %s", ad);
            this.ad = ad;
            return this;
        }
    }
}
