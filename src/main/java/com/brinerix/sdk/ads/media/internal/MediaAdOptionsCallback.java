package com.brinerix.sdk.ads.media.internal;

/**
 * Lets the app change the video ad SDK's objects (IMA ImaSdkSettings, AdsRequest and
 * AdsRenderingSettings) after the loader has set its options and before they are used.
 */
public interface MediaAdOptionsCallback {

    void onAdsSetting(Object imaSdkSettings);

    void onAdsRequest(Object adsRequest);

    void onAdsRender(Object adsRenderingSettings);
}
