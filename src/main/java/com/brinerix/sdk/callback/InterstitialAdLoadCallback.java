package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.internal.AdLoadCallback;

/**
 * 插屏广告加载回调
 */
public interface InterstitialAdLoadCallback extends AdLoadCallback<BeesInterstitialAd> {
}
