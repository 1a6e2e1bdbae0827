package com.brinerix.sdk.listener;

import com.brinerix.sdk.ads.media.internal.MediaAdOptionsCallback;

/**
 * Receives the video ad SDK's ImaSdkSettings, AdsRequest and AdsRenderingSettings (as Object)
 * before they are used, so the app can change them.
 */
public interface BeesMediaAdOptionsCallback extends MediaAdOptionsCallback {
}
