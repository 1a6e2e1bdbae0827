/*
 * Entry point for app-open ads. The static load checks its arguments and the calling thread, then
 * builds an AppOpenAdImpl and starts its load with the caller's callback. The abstract methods are
 * what a loaded app-open ad exposes for showing it and listening to it.
 */
package com.brinerix.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.internal.AppOpenAdImpl;
import com.brinerix.sdk.listener.BrineRixListener;

import org.tellevo.ads.core.AdsUtils;

/**
 * 开屏广告
 */
public abstract class BeesAppOpenAd {

    /**
     * 加载
     * @param context 上下文
     * @param adUnitId 广告id
     * @param callback 回调监听
     */
    public static void load(Context context, String adUnitId, AppOpenAdLoadCallback callback) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(callback, "AdCallback cannot be null.");
        AdsUtils.checkMainThread();

        //核心业务
        AppOpenAdImpl appOpenAd = new AppOpenAdImpl(context, adUnitId);
        appOpenAd.loadAd(callback);
    }

    /**
     * 展示
     */
    public abstract void show(Activity activity);

    /**
     * 广告id
     */
    public abstract String getAdUnitId();

    /**
     * 广告监听
     */
    public abstract void setAdListener(BrineRixListener listener);

}
