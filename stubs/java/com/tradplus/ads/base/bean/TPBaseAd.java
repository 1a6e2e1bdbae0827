// Stand-in for the TradPlus SDK's TPBaseAd (not the real SDK).
package com.tradplus.ads.base.bean;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded ad handed to the host. A self-rendered native ad (type 0) gives its assets in
 * getTPNativeView and gets the host's layout in registerClickView; an express one (type 1) gives
 * its own view in getRenderView. A video ad is started through start. An ad has none of the views
 * it does not override.
 */
public abstract class TPBaseAd {

    public static final int AD_TYPE_NORMAL_NATIVE = 0;
    public static final int AD_TYPE_NATIVE_EXPRESS = 1;

    protected TPShowAdapterListener mShowListener;
    protected ArrayList<String> downloadImgUrls = new ArrayList<>();

    public Object getNetworkObj() {
        return null;
    }

    public void registerClickView(ViewGroup viewGroup, ArrayList<View> clickViews) {
    }

    public TPNativeAdView getTPNativeView() {
        return null;
    }

    public abstract int getNativeAdType();

    public View getRenderView() {
        return null;
    }

    public List<View> getMediaViews() {
        return null;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    public abstract void clean();

    /**
     * Image URLs the host fetches before it is told of the ad.
     */
    public ArrayList<String> getDownloadImgUrls() {
        return downloadImgUrls;
    }

    public final void setAdShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    public void start() {
    }
}
