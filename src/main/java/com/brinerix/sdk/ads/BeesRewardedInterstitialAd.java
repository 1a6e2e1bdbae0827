/*
 * Entry point for rewarded interstitial ads, built the same way as the rewarded format. load
 * checks the context, unit id, callback and main thread, then starts a
 * BeesRewardedInterstitialAdImpl via startLoading. show, getAdUnitId and setAdListener, which also
 * takes a BeesRewardedListener, are the operations on a loaded ad.
 */
package com.brinerix.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.callback.RewardedInterstitialAdLoadCallback;
import com.brinerix.sdk.internal.BeesRewardedInterstitialAdImpl;
import com.brinerix.sdk.listener.BeesRewardedListener;

import org.tellevo.ads.core.AdsUtils;

/**
 * 激励插屏广告
 */
public abstract class BeesRewardedInterstitialAd {

    /**
     * 加载激励插屏广告
     * @param adUnitId 激励插屏广告id
     * @param callback 回调
     */
    public static void load(Context context, String adUnitId, RewardedInterstitialAdLoadCallback callback) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(callback, "AdCallback cannot be null.");
        AdsUtils.checkMainThread();

        //核心业务
        BeesRewardedInterstitialAdImpl rewardedInterstitialAd = new BeesRewardedInterstitialAdImpl(context, adUnitId);
        rewardedInterstitialAd.startLoading(callback);
    }

    /**
     * 展示
     */
    public abstract void show(Activity activity);

    /**
     * 获取广告id
     */
    public abstract String getAdUnitId();

    /**
     * 广告回调监听
     */
    public abstract void setAdListener(BeesRewardedListener listener);
}
