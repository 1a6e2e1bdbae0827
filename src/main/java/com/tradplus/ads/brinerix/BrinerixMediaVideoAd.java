package com.tradplus.ads.brinerix;

import android.view.View;
import android.view.ViewGroup;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded in-stream ad handed to TradPlus; the host plays it through start, pause and resume.
 */
public class BrinerixMediaVideoAd extends TPBaseAd {

    private final BeesMediaAd mBeesMediaAd;
    private final Object mTPVideoPlayer;

    public BrinerixMediaVideoAd(BeesMediaAd beesMediaAd, Object tpVideoPlayer) {
        mBeesMediaAd = beesMediaAd;
        mTPVideoPlayer = tpVideoPlayer;
    }

    @Override
    public void start() {
        mBeesMediaAd.start();
    }

    @Override
    public void pause() {
        mBeesMediaAd.pause();
    }

    @Override
    public void resume() {
        mBeesMediaAd.resume();
    }

    @Override
    public void clean() {
        mBeesMediaAd.destroy();
    }

    @Override
    public Object getTPAdVideoPlayer() {
        return mTPVideoPlayer;
    }

    @Override
    public Object getNetworkObj() {
        return mBeesMediaAd;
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
        return null;
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }
}
