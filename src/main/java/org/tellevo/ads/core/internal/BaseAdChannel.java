/*
 * Base for one ad source tied to a single format and ad unit. Subclasses name their channel and
 * implement startRequest, and they report lifecycle steps through the protected track helpers.
 * Each helper builds an AdsEvent from getChannel, the format and the ad unit id, and passes it to
 * the event service looked up once in the constructor. Listener notifications are posted to the
 * main thread.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;

public abstract class BaseAdChannel {

    private final Context context;

    private final AdsFormat format;
    private final String adUnitId;
    private AdEventListener listener;

    private final IEventService eventService;

    public BaseAdChannel(Context context, AdsFormat format, String adUnitId) {
        // Only the application context is kept, so the channel does not hold an Activity. The
        // context passed in must be non-null.
        this.context = context.getApplicationContext();
        this.format = format;
        this.adUnitId = adUnitId;
        // Looked up once and may be null, for example if the modules are not yet set up. Every
        // track method checks for null and then does nothing, so events are dropped rather than
        // failing.
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    public abstract AdsChannel getChannel();

    public abstract void startRequest(AdLoadCallback callback);

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read inside the posted task, not when notifyListener is called. A
     * clearListener that runs before the task therefore drops the event.
     */
    protected void notifyListener(AdEventType eventType) {
        TaskManager.getInstance().runMainThread(() -> {
            AdEventListener listener = this.listener;
            if (listener != null) {
                listener.onAdEvent(eventType);
            }
        });
    }

    protected String getAdUnitId() {
        return adUnitId;
    }

    protected AdEventListener getListener() {
        return listener;
    }

    protected AdsFormat getFormat() {
        return format;
    }

    protected Context getContext() {
        return context;
    }

    protected void trackClick() {
        if (eventService != null) {
            // getChannel is the subclass's abstract implementation, called again for each event.
            AdsEvent event = AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackDisplay() {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackDisplayFailure() {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackExpired() {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdExpiredEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackImpression() {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackChannelRequest() {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdChannelRequestEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(event);
        }
    }

    protected void trackChannelResponse(AdsEventResponse response) {
        if (eventService != null) {
            AdsEvent event = AdsEvent.buildAdChannelResponseEvent(getChannel(), getFormat(), getAdUnitId(), response);
            eventService.addEvent(event);
        }
    }

    /**
     * After this, any notifications already posted to the main thread find no listener and are
     * skipped.
     */
    public void clearListener() {
        this.listener = null;
    }


}
