package org.tellevo.ads.core.internal;

import android.os.SystemClock;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.AdsUtils;

/**
 * Base ad
 */
public abstract class BaseAd {
    private final String adUnitId;
    private final AdsChannel channel;
    private final AdsFormat format;

    private final IEventService eventService;

    /**
     * Elapsed realtime is monotonic and counts deep sleep, so wall-clock changes do not affect
     * expiry.
     */
    private final long createTime;

    public BaseAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.channel = channel;

        // Get the ad creation time.
        this.createTime = SystemClock.elapsedRealtime();

        // Looked up once; if no IEventService is registered this stays null and postEvent drops
        // every event.
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    @Override
    public String toString() {
        // Needs non-null format and channel, and calls the subclass's getAd().
        return String.format("Ad(adsFormat=%s, adsChannel=%s, adUnitId=%s, ad=%s}",
                getFormat().getLabel(), getChannel().getName(), getAdUnitId(), getAd());
    }

    //+--------------------------------------------------------------------------------------------+
    //| Abstract
    //+--------------------------------------------------------------------------------------------+

    /**
     * The wrapped ad object.
     */
    abstract public Object getAd();

    //+--------------------------------------------------------------------------------------------+
    //| Public
    //+--------------------------------------------------------------------------------------------+

    /**
     * Posting an ad event.
     */
    protected final void postEvent(AdsEvent event) {
        // Events are silently dropped when no event service was found.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }

    /**
     * The ad unit id.
     *
     * @return ad unit id.
     */
    public final String getAdUnitId() {
        return adUnitId;
    }

    public final AdsChannel getChannel() {
        return channel;
    }

    public final AdsFormat getFormat() {
        return format;
    }

    /**
     * Determine the ad is expired.
     *
     * @return true if ad is expired.
     */
    public final boolean isExpired() {
        // The creation time is taken as 60s earlier than it was.
        return AdsUtils.isAdExpired(getFormat(), createTime - 60 * 1000L);
    }
}
