package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * 初始化回调, called on the main thread.
 */
public interface OnSdkInitializationListener {

    void onInitializeSuccess();

    void onInitializeFailed(AdsError error);
}
