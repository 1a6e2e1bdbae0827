package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.internal.AdLoadCallback;

/**
 * 开屏广告加载回调
 */
public interface AppOpenAdLoadCallback extends AdLoadCallback<BeesAppOpenAd> {
}
