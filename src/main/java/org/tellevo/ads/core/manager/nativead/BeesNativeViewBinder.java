/*
 * Describes a host app's native ad layout: either a layout resource id or an already built root
 * view, plus the views for each asset slot. Each slot setter stores its view and also appends it
 * to a shared clickable list. That list grows in the order the setters are called and is what a
 * caller can pass on for click registration. renderAdView is left to subclasses.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BeesNativeViewBinder {

    /**
     * Set to -1 when the binder is built from a view instead of a layout id.
     */
    protected final int adRootLayoutId;
    /**
     * Null when the binder is built from a layout id; not final, so subclasses may assign it.
     */
    protected View adRootView;
    // Views
    private TextView titleView;
    private TextView bodyView;
    private TextView advertiserView;
    private View callToActionView;
    private ImageView iconView;
    private View starRatingView;
    private ImageView mainImageView;
    private ViewGroup mediaLayoutView;

    private final List clickableViews = new ArrayList();

    public BeesNativeViewBinder(int adRootLayoutId) {
        this(adRootLayoutId, null);
    }

    public BeesNativeViewBinder(View adRootView) {
        this(-1, adRootView);

    }

    private BeesNativeViewBinder(int adRootLayoutId, View adRootView) {
        this.adRootView = adRootView;
        this.adRootLayoutId = adRootLayoutId;
    }

    public abstract void renderAdView(ViewGroup adRootView);

    public int getAdRootLayoutId() {
        return adRootLayoutId;
    }

    public View getAdRootView() {
        return this.adRootView;
    }

    public TextView getAdvertiserView() {
        return this.advertiserView;
    }

    public TextView getBodyView() {
        return this.bodyView;
    }

    public View getCallToActionView() {
        return this.callToActionView;
    }

    /**
     * Returns the internal list itself, not a copy, so edits by the caller change the binder's
     * list.
     */
    public List<View> getClickableViews() {
        return this.clickableViews;
    }

    public ImageView getIconView() {
        return this.iconView;
    }

    public ImageView getMainImageView() {
        return this.mainImageView;
    }

    public ViewGroup getMediaLayoutView() {
        return this.mediaLayoutView;
    }

    public View getStarRatingView() {
        return this.starRatingView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public void setAdvertiserView(TextView advertiserView) {
        this.advertiserView = advertiserView;
        // Calling a setter again appends another entry without removing the earlier view.
        clickableViews.add(this.advertiserView);
    }

    public void setBodyView(TextView bodyView) {
        this.bodyView = bodyView;
        clickableViews.add(this.bodyView);
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
        clickableViews.add(this.callToActionView);
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
        clickableViews.add(this.iconView);
    }

    public void setMainImageView(ImageView mainImageView) {
        this.mainImageView = mainImageView;
        clickableViews.add(this.mainImageView);
    }

    /**
     * Only the children present at this call are added, not the layout itself: a layout holding a
     * MediaView and a TextView adds two entries, and children added later are not included. A null
     * layout only clears the field.
     */
    public void setMediaLayoutView(ViewGroup mediaLayoutView) {
        this.mediaLayoutView = mediaLayoutView;

        if (mediaLayoutView != null) {
            for (int i = 0; i < mediaLayoutView.getChildCount(); i++) {
                clickableViews.add(mediaLayoutView.getChildAt(i));
            }
        }
    }

    public void setStarRatingView(View starRatingView) {
        this.starRatingView = starRatingView;
        clickableViews.add(this.starRatingView);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
        clickableViews.add(this.titleView);
    }
}
