/*
 * Extends the shared ad base with a fullscreen contract. Subclasses implement show with an
 * Activity and report lifecycle steps through notifyEvent, which forwards them to one registered
 * listener. Calling destroy logs and drops that listener, so events raised afterwards are ignored.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

/**
 * The base fullscreen ad
 */
public abstract class BaseFullscreenAd extends BaseAd {

    /**
     * A single listener: setCallback replaces any earlier one, and null means events are
     * discarded.
     */
    private AdEventListener callback;

    public BaseFullscreenAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        super(channel, format, adUnitId);
    }

    //+--------------------------------------------------------------------------------------------+
    //| Abstract
    //+--------------------------------------------------------------------------------------------+

    /**
     * Show ad explicitly
     */
    abstract public void show(Activity activity);

    //+--------------------------------------------------------------------------------------------+
    //| Public
    //+--------------------------------------------------------------------------------------------+

    public void setCallback(AdEventListener callback) {
        this.callback = callback;
    }

    /**
     * Destroy the ad.
     */
    public void destroy() {
        AdsLog.iTag("BeesFullscreenAd", "Ad(format=%s, source=%s, adUnitId=%s) start destroy...",
                getFormat(), getChannel(), getAdUnitId());
        callback = null;
    }

    /**
     * Does nothing while no listener is set, such as before setCallback or after destroy.
     */
    protected void notifyEvent(AdEventType type) {
        if (callback != null) {
            callback.onAdEvent(type);
        }
    }
}
