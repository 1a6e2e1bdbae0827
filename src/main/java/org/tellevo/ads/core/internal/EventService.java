/*
 * Keeps a persistent queue of ad events and sends them one at a time. addEvent fills in app,
 * config and device fields, appends the event, writes the whole queue to the cache service and
 * triggers a send. dispatchNextEvent sends the head without removing it. On success, onEventSent
 * removes it, saves the queue, clears the sending flag and dispatches the next event. On failure,
 * the same head is retried after 3 seconds. The sending flag allows one request in flight and the
 * paused flag blocks new dispatches. initialize restores the saved queue and resumes sending. A
 * debugger-enabled config drops new events and suppresses sending.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventType;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

public class EventService implements IEventService {

    private ICacheService cacheService;

    private IDeviceInfoService deviceInfoService;

    private IRequestService requestService;

    private IConfigService configService;

    /**
     * Raw list of AdsEvent. Index 0 is the event being sent, and the whole list is saved after
     * each change.
     */
    private List events;

    private final AtomicBoolean paused = new AtomicBoolean();

    /**
     * Stays true from dispatch until success handling, or until the retry delay ends. getAndSet
     * makes the check and set a single atomic step.
     */
    private final AtomicBoolean sending = new AtomicBoolean();

    private void loadEventQueue() {
        try {
            if (cacheService != null) {
                // A read failure leaves events null, so an empty list is created below.
                events = cacheService.readObject("WgtAdsEventQueue", "AdsEventQueue", List.class);
            }
        } catch (Exception e) {
            AdsLog.iTag("EventService","failed to read %s file (%s)", "AdsEventQueue", e.getMessage());
            events = null;
        }
        if (events != null) {
            AdsLog.iTag("EventService","read %d events", events.size());
        } else {
            events = new ArrayList();
        }
        // Restored events begin sending immediately.
        if (!events.isEmpty()) {
            sendEvent();
        }
    }

    private void onEventSent() {
        // The head is removed only after the server reports success. If the process dies between
        // sending and removing, the event is sent again on the next start.
        if (getEvents().isEmpty()) {
            return;
        }
        getEvents().remove(0);
        saveEventQueue();
        sending.set(false);
        dispatchNextEvent();
    }

    private void dispatchNextEvent() {
        if (requestService == null) {
            return;
        }
        if (getEvents().isEmpty()) {
            return;
        }
        // Pausing only stops new dispatches, and a request already in flight still completes.
        // resume does not send by itself; the next addEvent or sendEvent does.
        if (paused.get()) {
            AdsLog.iTag("EventService","is paused!");
            return;
        }
        if (sending.getAndSet(true)) {
            AdsLog.iTag("EventService","is already sending!");
            return;
        }
        AdsEvent event = (AdsEvent) getEvents().get(0);
        requestService.event("brinerix/trace/app/h5", event.build(), new IRequestService.RequestListener() {
            @Override
            public void onFailed(String errorMsg) {
                AdsLog.iTag("EventService", "event send failed: %s", errorMsg);
                // Retry after a delay
                Runnable runnable = () -> {
                    // The flag clears only when the 3000 ms delay ends, so triggers during the
                    // wait are rejected as "already sending". The same head is retried with no
                    // limit.
                    sending.set(false);
                    sendEvent();
                };
                TaskManager.getInstance().runEventScheduleTask(runnable, 3000);
            }

            @Override
            public void onSuccess(Object obj) {
                onSendSuccess((JSONObject) obj);
            }

            public void onSendSuccess(final JSONObject response) {
                AdsLog.iTag("EventService","event send success!");
                // Moves back onto the event task before the list is changed.
                TaskManager.getInstance().runEventTask(() -> {
                    onEventSent();
                });
            }
        });
    }

    private void saveEventQueue() {
        if (cacheService != null) {
            cacheService.writeObject("WgtAdsEventQueue", "AdsEventQueue", getEvents());
        }
        AdsLog.iTag("EventService","write %d events", getEvents().size());
    }

    @Override
    public void addEvent(final AdsEvent event) {
        // With the debugger enabled, events are dropped rather than queued.
        if (configService != null && configService.isDebuggerEnabled()) {
            return;
        }
        TaskManager.getInstance().runEventTask(() -> {
            fillEventInfo(event);
            getEvents().add(event);
            AdsLog.iTag("EventService","added event %d (%s)", getEvents().size(), event);
            saveEventQueue();
            sendEvent();
        });
    }

    @Override
    public void destroy() {
        AdsLog.iTag("EventService","release");
    }

    @Override
    public void initialize(ICacheService cacheService, IDeviceInfoService deviceInfoService, IRequestService requestService, IConfigService configService) {
        this.cacheService = cacheService;
        this.deviceInfoService = deviceInfoService;
        this.requestService = requestService;
        this.configService = configService;
        // The saved queue is restored on the event task, not on the caller's thread.
        TaskManager.getInstance().runEventTask(this::restoreQueue);
        // Replaces the process-wide default uncaught exception handler with a CrashHandler holding
        // this service.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    @Override
    public void pause() {
        paused.set(true);
    }

    @Override
    public void resume() {
        paused.set(false);
    }

    @Override
    public void sendEvent() {
        if (configService != null && configService.isDebuggerEnabled()) {
            return;
        }
        TaskManager.getInstance().runEventTask(this::dispatchNextEvent);
    }

    private List getEvents() {
        if (events == null) {
            events = new ArrayList();
        }
        return events;
    }

    private void restoreQueue() {
        // Clears any leftover sending flag so the restored queue is not blocked.
        sending.set(false);
        loadEventQueue();
    }

    private void fillEventInfo(AdsEvent event) {
        if (configService != null) {
            event.setAppId(configService.getAppId());
            event.setSdkVersion(configService.getSdkVersion());
            AdsFormat format = event.getAdFormat();
            // CRASH events skip price lookup. A unit missing from the config leaves price and
            // currency unset.
            if (format != null && event.getEventType() != AdsEventType.CRASH) {
                // Price and currency come from the config entry for the event's ad unit.
                AdInfo info = configService.getAdInfo(event.getAdUnitId());
                if (info != null) {
                    event.setAdPrice(info.getPrice());
                    event.setAdCurrency(info.getCurrency());
                }
            }
        }
        IDeviceInfoService service = deviceInfoService;
        if (service != null) {
            event.setAppVersion(service.getAppVersion());
            // When privacy access is denied, these getters return placeholders, and the event
            // carries those placeholders.
            event.setDeviceId(deviceInfoService.getDeviceId());
            event.setGoogleAdId(deviceInfoService.getGoogleAdId());
            event.setAppBundle(deviceInfoService.getAppPackageName());
            event.setDeviceBrand(deviceInfoService.getDeviceBrand());
            event.setDeviceManufacturer(deviceInfoService.getDeviceManufacturer());
            event.setDeviceModel(deviceInfoService.getDeviceModel());
            event.setOsName(deviceInfoService.getOsName());
            event.setOsVersion(deviceInfoService.getOsVersion());
        }
    }
}
