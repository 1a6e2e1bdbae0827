package org.tellevo.ads.core.internal;

import android.content.Context;

import com.google.android.gms.ads.nativead.MediaView;

/**
 * The media view of a Google native ad, bound to the ad's NativeAdView as its MediaView.
 */
public class MediaContentView extends MediaView {

    public MediaContentView(Context context) {
        super(context);
    }
}
