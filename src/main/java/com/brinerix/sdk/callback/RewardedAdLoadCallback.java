package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.internal.AdLoadCallback;

/**
 * 激励广告加载回调
 */
public interface RewardedAdLoadCallback extends AdLoadCallback<BeesRewardedAd> {
}
