package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.core.manager.banner.BannerSize;

/**
 * Loads the banners of one ad unit through a BannerWrapper of the given size.
 */
public final class BannerLoader extends AdChannelLoader {

    public BannerLoader(Context context, String adUnitId, BannerSize size, LoaderListener listener) {
        super(new BannerWrapper(context, adUnitId, size), listener);
    }
}
