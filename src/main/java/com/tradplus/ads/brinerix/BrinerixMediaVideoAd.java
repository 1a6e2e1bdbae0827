package com.tradplus.ads.brinerix;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.tradplus.ads.base.bean.TPBaseAd;

/**
 * The loaded in-stream ad handed to TradPlus; the host plays it through start.
 */
public class BrinerixMediaVideoAd extends TPBaseAd {

    private final BeesMediaAd mBeesMediaAd;

    /**
     * @param tpVideoPlayer not kept: the adapter never has one to give (it is always null)
     */
    public BrinerixMediaVideoAd(BeesMediaAd beesMediaAd, Object tpVideoPlayer) {
        mBeesMediaAd = beesMediaAd;
    }

    @Override
    public void start() {
        mBeesMediaAd.start();
    }

    @Override
    public void clean() {
        mBeesMediaAd.destroy();
    }

    @Override
    public int getNativeAdType() {
        return AD_TYPE_NATIVE_EXPRESS;
    }
}
