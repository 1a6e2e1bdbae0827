/*
 * Entry point for rewarded ads. load validates its inputs and the main thread, then creates a
 * BeesRewardedAdImpl and starts it through startLoading with the callback. The abstract methods
 * cover showing the ad in an activity, reading its unit id and attaching a BeesRewardedListener.
 */
package com.brinerix.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.internal.BeesRewardedAdImpl;
import com.brinerix.sdk.listener.BeesRewardedListener;

import org.tellevo.ads.core.AdsUtils;

public abstract class BeesRewardedAd {

    /**
     * 加载激励广告
     * @param context 上下文
     * @param adUnitId 激励广告id
     * @param callback 回调
     */
    public static void load(Context context, String adUnitId, RewardedAdLoadCallback callback) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(callback, "AdCallback cannot be null.");
        AdsUtils.checkMainThread();

        //核心业务
        BeesRewardedAdImpl rewardedAd = new BeesRewardedAdImpl(context, adUnitId);
        rewardedAd.startLoading(callback);
    }

    /**
     * 显示激励广告
     */
    public abstract void show(Activity activity);

    /**
     * 获取广告id
     */
    public abstract String getAdUnitId();

    /**
     * 显示回调监听
     */
    public abstract void setAdListener(BeesRewardedListener listener);
}
