/*
 * Wraps a BeesNativeAdImpl as a BaseAd with its channel, format and unit, and lays it out in the
 * app's views. show builds or takes the binder's root, fills the binder's text, rating, icon and
 * media views from the ad, places the result in the host container, and registers the root with
 * the ad for clicks and impressions.
 */
package org.tellevo.ads.core.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdImage;

/**
 * A loaded native ad, shown into the app's layout through a BeesNativeViewBinder.
 */
public class LoadedNativeAd extends BaseAd {

    /**
     * The same object is returned by getAd and getNativeAd, and destroy is passed straight to it.
     */
    private final BeesNativeAdImpl nativeAd;

    public LoadedNativeAd(AdsChannel channel, AdsFormat format, String adUnitId, BeesNativeAdImpl nativeAd) {
        super(channel, format, adUnitId);
        this.nativeAd = nativeAd;
    }

    @Override
    public BeesNativeAdImpl getAd() {
        return nativeAd;
    }

    public BeesNativeAd getNativeAd() {
        return nativeAd;
    }

    public void destroy() {
        nativeAd.destroy();
    }

    /**
     * Takes the binder's root view (or inflates its layout), lets the binder find its views, fills
     * and tags them, and puts the root, inside the ad's own container when it has one, as the only
     * child of container. The clicks and impression are then left to the ad.
     */
    public void show(ViewGroup container, BeesNativeViewBinder binder) {
        View root = binder.getAdRootView();
        if (root == null) {
            // The container is given only for layout params; attachToRoot is false because the
            // view is added further down.
            root = LayoutInflater.from(container.getContext()).inflate(binder.getAdRootLayoutId(), container, false);
        }
        binder.renderAdView((ViewGroup) root);

        bindView(binder.getTitleView(), BeesNativeAdImpl.TAG_VIEW_TITLE, nativeAd.getTitle());
        bindView(binder.getBodyView(), BeesNativeAdImpl.TAG_VIEW_BODY, nativeAd.getBody());
        bindView(binder.getAdvertiserView(), BeesNativeAdImpl.TAG_VIEW_ADVERTISER, nativeAd.getAdvertiser());
        bindView(binder.getCallToActionView(), BeesNativeAdImpl.TAG_VIEW_CALL_TO_ACTION, nativeAd.getCallToAction());
        Double rating = nativeAd.getStarRating();
        View starView = binder.getStarRatingView();
        // Example: a rating of 4.5 becomes the text "4.5" for a TextView; a null rating sets null
        // text.
        bindView(starView, BeesNativeAdImpl.TAG_VIEW_STAR_RATING, rating == null ? null : String.valueOf(rating));
        if (starView instanceof RatingBar && rating != null) {
            ((RatingBar) starView).setRating(rating.floatValue());
        }
        ImageView iconView = binder.getIconView();
        NativeAdImage icon = nativeAd.getIconImage();
        // Passing null text only tags the icon, since bindView sets text only on a TextView.
        bindView(iconView, BeesNativeAdImpl.TAG_VIEW_ICON, null);
        if (iconView != null && icon != null && icon.getDrawable() != null) {
            iconView.setImageDrawable(icon.getDrawable());
        }
        View mediaView = nativeAd.getMediaView();
        ViewGroup mediaLayout = binder.getMediaLayoutView();
        if (mediaLayout != null && mediaView != null) {
            mediaLayout.setTag(BeesNativeAdImpl.TAG_VIEW_MEDIA);
            // The media view may still sit in an earlier layout, and Android refuses to add a view
            // that already has a parent.
            detach(mediaView);
            mediaLayout.removeAllViews();
            mediaLayout.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (binder.getMainImageView() != null && mediaView instanceof ImageView) {
            binder.getMainImageView().setImageDrawable(((ImageView) mediaView).getDrawable());
        }

        View adView = root;
        ViewGroup adContainer = nativeAd.getAdContainer();
        if (adContainer != null) {
            detach(root);
            adContainer.removeAllViews();
            adContainer.addView(root);
            // When the ad has its own container, that container is what goes into the host
            // container, with root inside it.
            adView = adContainer;
        }
        detach(adView);
        // Clearing first makes the ad the only child, so a repeated show replaces the earlier
        // view.
        container.removeAllViews();
        container.addView(adView);
        // The root, not the ad's container, is registered, together with the binder's clickable
        // views.
        nativeAd.registerViewForInteraction(root, binder.getClickableViews());
    }

    /**
     * A null view is skipped. Any other view gets the tag, but only a TextView gets the text, so a
     * RatingBar or ImageView is tagged only.
     */
    private static void bindView(View view, String tag, String text) {
        if (view == null) {
            return;
        }
        view.setTag(tag);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
