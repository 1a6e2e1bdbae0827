/*
 * Shared base for ad loaders: it keeps the channel, the format, the application context and two
 * config flags taken at construction, and provides prebid requests, logging and event recording.
 * Subclasses supply getAdRequestKey, which requestPrebid sends as the prebid key and puts in the
 * RTB request event, and which logAd prints as a url for in-stream and as an adUnitId otherwise.
 * When prebidding cannot run, the listener's onFailed is posted to the main thread instead.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import java.util.Map;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

public abstract class AdsLoaderBase {

    private final AdsChannel adsChannel;
    private final AdsFormat adsFormat;
    private final Context appContext;
    private final boolean adMuted;
    protected final boolean prebidEnabled;
    private final IEventService eventService;

    public AdsLoaderBase(Context context, AdsChannel channel, AdsFormat format) {
        // Only the application context is kept, so the loader does not hold on to the Context it
        // was given.
        appContext = context.getApplicationContext();
        adsChannel = channel;
        adsFormat = format;
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // Both flags are read once here; a missing config service makes both false, and later
        // config changes are not seen by this loader.
        prebidEnabled = configService != null && configService.shouldRequestAdServer();
        adMuted = configService != null && configService.isAdMuted();
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    public final AdsChannel getAdsChannel() {
        return adsChannel;
    }

    public final AdsFormat getAdsFormat() {
        return adsFormat;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final boolean isAdMuted() {
        return adMuted;
    }

    /**
     * The key that identifies this ad request.
     */
    protected abstract String getAdRequestKey();

    protected final void requestPrebid(final int width, final int height, final Map targetingMap, final IRequestService.RequestListener listener) {
        IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);
        // Prebidding runs only when the service is registered and the config allowed it at
        // construction; either one missing takes the skip path.
        if (prebidService != null && prebidEnabled) {
            logAd("start request ad server...");
            // In-stream requests send the prebid but record no RTB request event.
            if (getAdsFormat() != AdsFormat.IN_STREAM) {
                recordEvent(AdsEvent.buildAdChannelRequestEvent(AdsChannel.RTB, getAdsFormat(), getAdRequestKey()));
            }

            prebidService.prebid(getAdRequestKey(), getAdsFormat(), width, height, targetingMap, listener);
        } else {
            logAd("skipping request ad server");

            // onFailed is posted rather than called, so it always runs on the main thread after
            // requestPrebid has returned.
            runOnMainThread(() -> listener.onFailed("skipping request ad server"));
        }
    }

    protected void logAd(String message) {
        if (getAdsFormat() == AdsFormat.IN_STREAM) {
            AdsLog.iTag("AdsLoader", "Ad(format=%s, url=%s) %s", getAdsFormat(), getAdRequestKey(), message);
        } else {
            AdsLog.iTag("AdsLoader", "Ad(format=%s, adUnitId=%s) %s", getAdsFormat(), getAdRequestKey(), message);
        }
    }

    protected void runOnMainThread(Runnable runnable) {
        TaskManager.getInstance().runMainThread(runnable);
    }

    protected void recordEvent(AdsEvent event) {
        // Without an event service, events are dropped without notice.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }
}
