// Stand-in for the TradPlus SDK's TPBannerAdImpl (not the real SDK).
package com.tradplus.ads.base.adapter.banner;

import android.view.View;

import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

/**
 * A loaded banner: the host attaches its render view; the adapter reports the banner's events
 * through adShown, adClicked and onAdShowFailed.
 */
public class TPBannerAdImpl extends TPBaseAd {

    private final View mRenderView;

    /**
     * @param networkObj the network's banner object; the host does not ask for it
     */
    public TPBannerAdImpl(Object networkObj, View renderView) {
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
    public int getNativeAdType() {
        return AD_TYPE_NATIVE_EXPRESS;
    }

    @Override
    public View getRenderView() {
        return mRenderView;
    }

    @Override
    public void clean() {
    }
}
