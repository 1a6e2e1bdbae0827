package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesRewardedInterstitialAd;
import com.brinerix.sdk.internal.AdLoadCallback;

/**
 * 激励插屏广告加载回调
 */
public interface RewardedInterstitialAdLoadCallback extends AdLoadCallback<BeesRewardedInterstitialAd> {
}
