package org.tellevo.ads.core.internal;

import android.content.Context;

/**
 * Loads the native ads of one ad unit through a NativeAdWrapper.
 */
public final class NativeAdLoader extends AdChannelLoader {

    public NativeAdLoader(Context context, String adUnitId, LoaderListener listener) {
        super(new NativeAdWrapper(context, adUnitId), listener);
    }
}
