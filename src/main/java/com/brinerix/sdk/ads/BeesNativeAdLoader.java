/*
 * Entry point for native ads. Unlike the other formats, load returns the NativeAdLoaderImpl it
 * starts, so the caller keeps a handle. That handle can report readiness, render into a container
 * through a view binder, take a listener and be destroyed.
 */
package com.brinerix.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.internal.NativeAdLoaderImpl;
import com.brinerix.sdk.listener.BeesNativeAdListener;

import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;

/**
 * 原生广告
 */
public abstract class BeesNativeAdLoader {

    /**
     * 加载
     * @param context 上下文
     * @param adUnitId 广告id
     * @param callback 回调监听
     */
    public static BeesNativeAdLoader load(Context context, String adUnitId, NativeAdLoadCallback callback) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(callback, "AdCallback cannot be null.");
        AdsUtils.checkMainThread();

        //核心业务
        NativeAdLoaderImpl loader = new NativeAdLoaderImpl(context, adUnitId);
        loader.loadAd(callback);
        // Returned as soon as loadAd returns; whether an ad is available at that point is what
        // isReady reports. The binder passed to show decides how the ad's views are laid out.
        return loader;
    }

    /**
     * 是否有广告
     * @return true有广告   false无广告
     */
    public abstract boolean isReady();

    /**
     * 获取广告id
     */
    public abstract String getAdUnitId();

    /**
     * 显示广告
     * @param container 广告容器
     * @param binder 自定义交互view UI
     */
    public abstract void show(ViewGroup container, BeesNativeViewBinder binder);

    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 广告回调监听
     */
    public abstract void setAdListener(BeesNativeAdListener listener);
}
