/*
 * Entry point for interstitial ads. The static load validates the context, ad unit id and
 * callback, requires the main thread, then creates an InterstitialAdImpl and starts its load with
 * the callback. The abstract show, getAdUnitId and setAdListener are the operations offered on a
 * loaded interstitial.
 */
package com.brinerix.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.internal.InterstitialAdImpl;
import com.brinerix.sdk.listener.BrineRixListener;

import org.tellevo.ads.core.AdsUtils;

/**
 * 插屏广告
 */
public abstract class BeesInterstitialAd {

    /**
     * 加载
     * @param context 上下文
     * @param adUnitId 广告id
     * @param callback 回调监听
     */
    public static void load(Context context, String adUnitId, InterstitialAdLoadCallback callback) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(callback, "AdCallback cannot be null.");
        // The impl is created only after all four checks, and no reference to it is kept.
        AdsUtils.checkMainThread();

        //核心业务
        InterstitialAdImpl interstitialAd = new InterstitialAdImpl(context, adUnitId);
        interstitialAd.loadAd(callback);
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
