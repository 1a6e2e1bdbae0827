package com.tradplus.ads.brinerix;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.sdk.ads.BeesNativeAdLoader;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;

import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdImage;

/**
 * A loaded native ad handed to TradPlus, rendered by the host (self-render). The host fills its own
 * layout from getTPNativeView, puts it into getCustomAdContainer and calls registerClickView; the
 * loader then shows the ad in that layout. Impressions and clicks come back through BrinerixNative.
 */
public class BrinerixNativeAd extends TPBaseAd {

    private final BeesNativeAd mNativeAd;
    private final BeesNativeAdLoader mLoader;
    private final TPNativeAdView mTPNativeAdView = new TPNativeAdView();
    private final FrameLayout mAdContainer;

    public BrinerixNativeAd(BeesNativeAd nativeAd, BeesNativeAdLoader loader, Context context) {
        mNativeAd = nativeAd;
        mLoader = loader;
        mAdContainer = new FrameLayout(context);
        mTPNativeAdView.setTitle(nativeAd.getTitle());
        mTPNativeAdView.setSubTitle(nativeAd.getBody());
        mTPNativeAdView.setCallToAction(nativeAd.getCallToAction());
        mTPNativeAdView.setAdvertiserName(nativeAd.getAdvertiser());
        mTPNativeAdView.setMediaView(nativeAd.getMediaView());
        NativeAdImage icon = nativeAd.getIconImage();
        if (icon != null && icon.getUri() != null) {
            mTPNativeAdView.setIconImageUrl(icon.getUri().toString());
        }
        // Only an icon given by a web address can be fetched by the host before the ad is reported.
        if (URLUtil.isNetworkUrl(mTPNativeAdView.getIconImageUrl())) {
            downloadImgUrls.add(mTPNativeAdView.getIconImageUrl());
        }
    }

    /**
     * The ad was seen (impression).
     */
    public void onAdViewExpanded() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void onAdViewClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    /**
     * @param viewGroup  the host's layout, filled from getTPNativeView and placed in
     *                   getCustomAdContainer
     * @param clickViews the host's views that take clicks; a text view showing an asset becomes
     *                   that asset's view, an image view the icon's
     */
    @Override
    public void registerClickView(ViewGroup viewGroup, ArrayList<View> clickViews) {
        mLoader.show(mAdContainer, new BeesNativeViewBinder(viewGroup) {
            @Override
            public void renderAdView(ViewGroup adRootView) {
                for (View view : clickViews) {
                    CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
                    if (view instanceof ImageView) {
                        setIconView((ImageView) view);
                    } else if (text != null && TextUtils.equals(text, mNativeAd.getTitle())) {
                        setTitleView((TextView) view);
                    } else if (text != null && TextUtils.equals(text, mNativeAd.getBody())) {
                        setBodyView((TextView) view);
                    } else if (text != null && TextUtils.equals(text, mNativeAd.getAdvertiser())) {
                        setAdvertiserView((TextView) view);
                    } else if (text != null && TextUtils.equals(text, mNativeAd.getCallToAction())) {
                        setCallToActionView(view);
                    } else {
                        getClickableViews().add(view);
                    }
                }
            }
        });
    }

    @Override
    public TPNativeAdView getTPNativeView() {
        return mTPNativeAdView;
    }

    @Override
    public int getNativeAdType() {
        return AD_TYPE_NORMAL_NATIVE;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return mAdContainer;
    }

    @Override
    public void clean() {
        mLoader.destroy();
    }
}
