// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/** The media asset of a native ad. */
public interface MediaContent {

    boolean hasVideoContent();

    Drawable getMainImage();

    float getAspectRatio();
}
