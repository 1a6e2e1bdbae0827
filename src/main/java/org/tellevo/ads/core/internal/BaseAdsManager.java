/*
 * Shared state and load flow of an ad manager. The constructor fetches the event and config
 * services from ModuleManager and resolves the format. loadAd checks initialization and status,
 * sets LOADING and runs the subclass's doLoad on the request thread. Subclasses then call the
 * notify methods, which log, record a response event for load results, and pass the call to the
 * AdsListener if one is set.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * Base of an ad object. status moves from IDLE through LOADING to READY_TO_DISPLAY or DESTROYED.
 * Subclasses load in doLoad and report through the notify methods.
 */
public abstract class BaseAdsManager {

    /**
     * Built from the application context; the context passed in is not kept by this class.
     */
    protected final AdsSdk sdk;

    /**
     * May be null when no event module is registered; addEvent checks it.
     */
    private final IEventService eventService;

    /**
     * May be null; resolveFormat falls back to the passed format then.
     */
    protected final IConfigService configService;

    protected final AdsFormat format;

    protected final String adUnitId;

    /**
     * Null until setListener and again after destroy; every notify method checks it.
     */
    protected AdsListener listener;

    protected AdStatus status;

    public BaseAdsManager(Context context, AdsFormat format, String adUnitId) {
        this.status = AdStatus.IDLE;
        this.sdk = AdsSdk.getInstance(context.getApplicationContext());
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
        this.configService = ModuleManager.getInstance().getService(IConfigService.class);
        // A format known to the remote config overrides the passed one. This relies on
        // configService being assigned first.
        this.format = resolveFormat(format, adUnitId);
        this.adUnitId = adUnitId;
    }

    /**
     * A unit the config knows gets the configured format even if the caller passed another; an
     * unknown unit, or no config service, keeps the passed one.
     */
    private AdsFormat resolveFormat(AdsFormat format, String adUnitId) {
        if (configService == null) return format;
        AdsFormat realFormat = configService.getAdsFormat(adUnitId);
        if (realFormat != null) return realFormat;
        return format;
    }

    /**
     * The listener is cleared first, so no callback reaches the caller after destroy.
     */
    public void destroy() {
        AdsLog.iTag("AdsManager", "Ad(format=%s, adUnitId=%s) start destroy...", format, getAdUnitId());
        listener = null;
        // A destroyed ad is never ready, and any later loadAd returns without a callback.
        setStatus(AdStatus.DESTROYED);
    }



    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * True only after a subclass has set READY_TO_DISPLAY.
     */
    public boolean isAdReady() {
        return status == AdStatus.READY_TO_DISPLAY;
    }


    public void loadAd() {

        // Logged for every call, including the ones skipped below.
        addEvent(AdsEvent.buildAdSdkRequestEvent(format, adUnitId));

        if (!sdk.isInitialized()) {
            log("Ad(format=%s, adUnitId=%s) not supported, skipping this load. because sdk is not initialized.", format, adUnitId);
            // Reported synchronously on the caller's thread.
            notifyAdLoadFailed(AdsError.createSdkNotInitializeError());
            return;
        }

        // Loading and destroyed ads return without any callback.
        if (isLoading()) {
            log("Ad(format=%s, adUnitId=%s, status=%s) is loading, skipping this load.", format, adUnitId, status);
            return;
        }

        if (isDestroyed()) {
            log("Ad(format=%s, adUnitId=%s, status=%s) is destroy, skipping this load.", format, adUnitId, status);
            return;
        }

        // A ready ad reports onAdLoaded again without a new request.
        if (isAdReady()) {
            log("Ad(format=%s, adUnitId=%s, status=%s) is already loaded.", format, adUnitId, status);
            notifyAdLoaded();
            return;
        }

        // Set before dispatching, so a second call during the request is skipped. Status stays
        // LOADING until the subclass changes it.
        setStatus(AdStatus.LOADING);

        // The notify methods run on whatever thread the subclass calls them from; nothing here
        // moves them to the main thread.
        TaskManager.getInstance().runRequestThread(this::doLoad);
    }

    public void setListener(AdsListener listener) {
        log("Ad(format=%s, adUnitId=%s) setListener: %s", format, adUnitId, listener);
        this.listener = listener;
    }

    protected void notifyAdLoadFailed(AdsError error) {
        log("Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, error=%s, listener=%s)", format, adUnitId, error, listener);

        // The FAILURE event is recorded even when no listener is set.
        addEvent(AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.FAILURE));

        if (listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    /**
     * The display, hidden, impression, reward and click notifications record no event here; only
     * the load results do.
     */
    protected void notifyAdDisplayed() {

        log("Ad(format=%s, adUnitId=%s, action=onAdDisplayed, listener=%s)", format, adUnitId, listener);

        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyAdHidden() {
        log("Ad(format=%s, adUnitId=%s, action=onAdHidden, listener=%s)", format, adUnitId, listener);

        if (listener != null) {
            listener.onAdHidden();
        }

    }

    protected void notifyAdImpression() {
        log("Ad(format=%s, adUnitId=%s, action=onAdImpression, listener=%s)", format, adUnitId, listener);

        if (listener != null) {
            listener.onAdImpression();
        }

    }

    protected void notifyAdLoaded() {
        log("Ad(format=%s, adUnitId=%s, action=onAdLoaded, listener=%s)", format, adUnitId, listener);

        // Also recorded on the repeat report loadAd gives a ready ad, so one request can log
        // several LOADED events.
        addEvent(AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.LOADED));

        if (listener != null) {
            listener.onAdLoaded();
        }

    }

    protected void notifyAdUserRewarded() {
        log("Ad(format=%s, adUnitId=%s, action=onAdUserRewarded, listener=%s)", format, adUnitId, listener);

        if (listener != null) {
            listener.onAdUserRewarded();
        }

    }

    protected boolean isDestroyed() {
        return status == AdStatus.DESTROYED;
    }

    /**
     * Called after status is LOADING; if a subclass never moves status away from LOADING, every
     * later loadAd is skipped.
     */
    protected abstract void doLoad();

    protected boolean isLoading() {
        return status == AdStatus.LOADING;
    }

    protected void notifyAdDisplayFailed(AdsError error) {

        log("Ad(format=%s, adUnitId=%s, action=onAdDisplayFailed, error=%s, listener=%s)", format, adUnitId, error, listener);

        if (listener != null) {
            listener.onAdDisplayFailed(error);
        }

    }

    protected void setStatus(AdStatus status) {
        // Logs the old and new status, e.g. "IDLE change to LOADING".
        log("Ad(format=%s, adUnitId=%s): %s change to %s", format, adUnitId, this.status, status);
        this.status = status;
    }

    protected void notifyAdClicked() {
        log("Ad(format=%s, adUnitId=%s, action=onAdClicked, listener=%s)", format, adUnitId, listener);

        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * The first argument is the format string for the rest.
     */
    protected void log(Object... args) {
        AdsLog.iTag("AdsManager", args);
    }

    protected void addEvent(AdsEvent event) {
        // Events are dropped without notice when there is no event service.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }

}
