// Stand-in for the TradPlus SDK's TPBannerAdImpl (not the real SDK).
package com.tradplus.ads.base.adapter.banner;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded banner: the host attaches its render view; the adapter reports the banner's events
 * through adShown, adClicked and onAdShowFailed.
 */
public class TPBannerAdImpl extends TPBaseAd {

    private final Object mNetworkObj;
    private final View mRenderView;

    public TPBannerAdImpl(Object networkObj, View renderView) {
        mNetworkObj = networkObj;
        mRenderView = renderView;
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    public void onAdShowFailed(TPError error) {
        if (mShowListener != null) {
            mShowListener.onAdVideoError(error);
        }
    }

    @Override
    public Object getNetworkObj() {
        return mNetworkObj;
    }

    @Override
    public void registerClickView(ViewGroup viewGroup, ArrayList<View> clickViews) {
    }

    @Override
    public TPNativeAdView getTPNativeView() {
        return null;
    }

    @Override
    public int getNativeAdType() {
        return AD_TYPE_NATIVE_EXPRESS;
    }

    @Override
    public View getRenderView() {
        return mRenderView;
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public void clean() {
    }
}
