package com.brinerix.sdk.listener;

import com.brinerix.sdk.ads.media.internal.MediaAdListener;

/**
 * Callbacks of an in-stream video ad (BeesMediaAdLoader). onAdShowing and onAdPlaying are optional.
 */
public interface BeesMediaAdListener extends MediaAdListener {

    @Override
    default void onAdShowing() {
    }

    @Override
    default void onAdPlaying() {
    }
}
