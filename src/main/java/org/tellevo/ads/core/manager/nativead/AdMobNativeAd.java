/*
 * Wraps a Google Mobile Ads NativeAd together with a NativeAdView built in the constructor, and
 * binds the caller's tagged views to that view's asset slots. registerViewForInteraction reads
 * each view's tag and assigns the view to the matching slot. It then adds the media view taken
 * from the builder and attaches the NativeAd last. destroy releases both the ad and the view and
 * clears the fields, after which registration returns false and getAdContainer returns null.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

public class AdMobNativeAd extends BeesNativeAdImpl {
    /**
     * Set to null by destroy; registerViewForInteraction checks it before anything else.
     */
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;

    public AdMobNativeAd(Context context, NativeAd nativeAd, Builder builder) {
        super(builder);
        this.nativeAd = nativeAd;
        // One view is created per ad and handed out as the container by getAdContainer.
        this.nativeAdView = new NativeAdView(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        AdsLog.iTag("BeesAdManagerNativeAd", "start destroy...");
        // Each field is read into a local, released, then cleared, so a second destroy call finds
        // null and skips both releases.
        final NativeAd nativeAd = this.nativeAd;
        if (null != nativeAd) {
            nativeAd.destroy();
            this.nativeAd = null;
        }

        final NativeAdView nativeAdView = this.nativeAdView;
        if (null != nativeAdView) {
            nativeAdView.destroy();
            this.nativeAdView = null;
        }

    }

    @Override
    public ViewGroup getAdContainer() {
        return this.nativeAdView;
    }

    @Override
    public boolean registerViewForInteraction(View adRootView, List<View> clickableViews) {
        final NativeAd nativeAd = this.nativeAd;
        if (nativeAd == null) {
            return false;
        }
        final NativeAdView nativeAdView = this.nativeAdView;
        if (null == nativeAdView) {
            return false;
        }

        // Only the tag string decides the slot: a view with no tag is skipped, and a tag matching
        // none of the six cases is left unbound. If two views carry the same tag, the later one in
        // the list wins.
        for (View clickableView : clickableViews) {
            Object objTag = clickableView.getTag();
            if (objTag == null) {
                continue;
            }
            String tag = (String) objTag;
            switch (tag) {
                case TAG_VIEW_ADVERTISER:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setAdvertiserView: %s", clickableView);
                    nativeAdView.setAdvertiserView(clickableView);
                    break;
                case TAG_VIEW_BODY:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setBodyView: %s", clickableView);
                    nativeAdView.setBodyView(clickableView);
                    break;
                case TAG_VIEW_ICON:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setIconView: %s", clickableView);
                    nativeAdView.setIconView(clickableView);
                    break;
                case TAG_VIEW_CALL_TO_ACTION:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setCallToActionView: %s", clickableView);
                    nativeAdView.setCallToActionView(clickableView);
                    break;
                case TAG_VIEW_STAR_RATING:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setStarRatingView: %s", clickableView);
                    nativeAdView.setStarRatingView(clickableView);
                    break;
                case TAG_VIEW_TITLE:
                    AdsLog.iTag("BeesAdManagerNativeAd", "setHeadlineView: %s", clickableView);
                    nativeAdView.setHeadlineView(clickableView);
                    break;
            }
        }

        // The media slot comes from the view given to the builder, not from the clickable list; a
        // view that is neither a MediaView nor an ImageView is not bound.
        View mediaView = getMediaView();
        // 媒体视图可以为MediaView或ImageView
        if (mediaView instanceof MediaView) {
            AdsLog.iTag("BeesAdManagerNativeAd", "setMediaView: %s", mediaView);
            nativeAdView.setMediaView((MediaView) mediaView);
        } else if (mediaView instanceof ImageView) {
            AdsLog.iTag("BeesAdManagerNativeAd", "setImageView: %s", mediaView);
            nativeAdView.setImageView(mediaView);
        }

        AdsLog.iTag("BeesAdManagerNativeAd", "setNativeAd: %s", nativeAd);
        // Called after every asset view is assigned, so the NativeAdView links the ad to the slots
        // set above.
        nativeAdView.setNativeAd(nativeAd);

        AdsLog.wTag("BeesAdManagerNativeAd", "registerViewForInteraction");
        return true;
    }
}
