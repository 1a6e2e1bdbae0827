/*
 * Abstract read-only view of a native ad's assets: text fields, icon, media view with aspect
 * ratio, and an optional star rating.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;

public abstract class BeesNativeAd {

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAdImage getIconImage();

    public abstract float getMediaAspectRatio();

    public abstract View getMediaView();

    public abstract Double getStarRating();

    public abstract String getTitle();

}
