/*
 * Loads one full-screen ad for one unit. Google is tried first when the config allows it. If there
 * is no Google loader for the format, or Google fails, the site channel is tried. If the site
 * channel is not asked either, the failure goes to the listener. Each channel request and response
 * is recorded as an event. The shared state is loadedAd, which only onAdLoaded sets and which show
 * reads, and destroyed, which makes results that arrive late be dropped. Call load first, and call
 * show only after listener.onAdLoaded has fired.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.loader.AppOpenLoader;
import org.tellevo.ads.core.loader.FullScreenAdLoader;
import org.tellevo.ads.core.loader.InterstitialLoader;
import org.tellevo.ads.core.loader.RewardedAdLoader;
import org.tellevo.ads.core.loader.RewardedInterstitialAdLoader;

/**
 * Loads one full-screen ad unit through the channels the config gives it (Google, then the H5
 * site), keeps the loaded ad, shows it, and hands its AdEventTypes to the LoaderListener.
 * Runs on the main thread.
 */
public final class FullscreenLoader {

    private static final String TAG = "FullscreenLoader";

    private final Context context;
    private final AdsFormat format;
    private final String adUnitId;
    private final LoaderListener listener;
    private final IConfigService configService;
    private final IEventService eventService;

    /**
     * Set only by onAdLoaded and cleared only by destroy; show reads it without a null check, so
     * show must follow a successful load.
     */
    private BaseFullscreenAd loadedAd;
    /**
     * Once set by destroy it is never reset, so this instance cannot be reused for a later load.
     */
    private boolean destroyed;

    public FullscreenLoader(Context context, AdsFormat format, String adUnitId, LoaderListener listener) {
        // The application context is kept so that this loader, the Google loaders and
        // SiteAdsManager hold no Activity.
        this.context = context.getApplicationContext();
        this.format = format;
        this.adUnitId = adUnitId;
        this.listener = listener;
        // Either service may be null; trackEvent, load, getGoogleAdUnitId and loadSite each check
        // before use.
        this.configService = ModuleManager.getInstance().getService(IConfigService.class);
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    public void load() {
        // Without a config service every unit goes to Google.
        if (configService == null || configService.shouldRequestGoogle(adUnitId)) {
            loadGoogle();
        } else {
            // The no-fill error is what the listener gets if the site channel is not asked either.
            loadSite(AdsError.createAdNotFillError());
        }
    }

    private void loadGoogle() {
        FullScreenAdLoader loader = createGoogleLoader(getGoogleAdUnitId());
        // Formats other than the four in createGoogleLoader go straight to the site channel, with
        // no Google request event recorded.
        if (loader == null) {
            loadSite(AdsError.createAdNotFillError());
            return;
        }
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) load google ad", format, adUnitId);
        // The request event is recorded before the load so it always precedes the LOADED or
        // FAILURE response event from the callback.
        trackEvent(AdsEvent.buildAdChannelRequestEvent(AdsChannel.GOOGLE, format, adUnitId));
        loader.load(new GoogleAdLoadListener<BaseFullscreenAd>() {
            @Override
            public void onAdLoadSuccess(BaseFullscreenAd ad) {
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.GOOGLE, format, adUnitId, AdsEventResponse.LOADED));
                onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailure(AdsError error) {
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.GOOGLE, format, adUnitId, AdsEventResponse.FAILURE));
                // Google's own error is passed on, so if the site is not asked the listener sees
                // that error and not a no-fill.
                loadSite(error);
            }
        });
    }

    /**
     * The unit's Google ad unit id from the config, or the unit id itself.
     */
    private String getGoogleAdUnitId() {
        String googleAdUnitId = configService != null ? configService.getAdUnitInfo(format, adUnitId) : null;
        // Example: the config returns null or a blank string, so adUnitId itself is used; it
        // returns some other id X, so X is used.
        return StringUtils.isBlank(googleAdUnitId) ? adUnitId : googleAdUnitId;
    }

    private FullScreenAdLoader createGoogleLoader(String googleAdUnitId) {
        switch (format) {
            case INTERSTITIAL:
                return new InterstitialLoader(context, AdsChannel.GOOGLE, format, googleAdUnitId);
            case REWARDED:
                return new RewardedAdLoader(context, AdsChannel.GOOGLE, format, googleAdUnitId);
            case REWARDED_INTERSTITIAL:
                return new RewardedInterstitialAdLoader(context, AdsChannel.GOOGLE, format, googleAdUnitId);
            case APP_OPEN:
                return new AppOpenLoader(context, AdsChannel.GOOGLE, format, googleAdUnitId);
            default:
                return null;
        }
    }

    /**
     * The H5 site channel, asked when Google is not asked or has failed with error.
     */
    private void loadSite(AdsError error) {
        // info is null when there is no config service, when the site is not asked, or when
        // getAdInfo finds nothing, and each of these case reports the incoming error.
        AdInfo info = configService != null && configService.shouldRequestSite(format, adUnitId)
                ? configService.getAdInfo(adUnitId) : null;
        if (info == null) {
            onLoadFailed(error);
            return;
        }
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) load site ad", format, adUnitId);
        trackEvent(AdsEvent.buildAdChannelRequestEvent(AdsChannel.SITE, format, adUnitId));
        // baseUrl, orderId and testMode are read once and reused in onLoaded, so the built url
        // matches the request that was made.
        String baseUrl = configService.getSiteDomain(format);
        String orderId = configService.getAdOrderId();
        boolean testMode = configService.isDebuggerEnabled();
        SiteAdsManager.getInstance().loadAd(context, baseUrl, orderId, testMode, info, new SiteAdCallback() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public void onLoaded() {
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.SITE, format, adUnitId, AdsEventResponse.LOADED));
                // An H5 ad's page is loaded by AdsActivity; the others show the preloaded page.
                boolean h5 = info.getFormat() == AdsFormat.INTERSTITIAL_H5 || info.getFormat() == AdsFormat.REWARDED_H5;
                String url = h5 ? SiteAdsManager.getInstance().buildUrl(baseUrl, orderId, testMode, info) : "";
                onAdLoaded(new SiteFullscreenAd(format, adUnitId, url));
            }

            @Override
            public void onLoadFailed() {
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.SITE, format, adUnitId, AdsEventResponse.FAILURE));
                // Site failure and timeout both report no-fill, whatever error was passed in from
                // Google.
                FullscreenLoader.this.onLoadFailed(AdsError.createAdNotFillError());
            }

            @Override
            public void onTimeout() {
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.SITE, format, adUnitId, AdsEventResponse.TIMEOUT));
                FullscreenLoader.this.onLoadFailed(AdsError.createAdNotFillError());
            }
        });
    }

    private void trackEvent(AdsEvent event) {
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }

    private void onAdLoaded(BaseFullscreenAd ad) {
        // A result that arrives after destroy is destroyed at once and is never stored or
        // reported.
        if (destroyed) {
            ad.destroy();
            return;
        }
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) loaded: %s", format, adUnitId, ad);
        loadedAd = ad;
        // The callback is set before the listener hears of the load, so events from a show started
        // inside onAdLoaded are not lost; the tracker entry added next is removed in destroy.
        ad.setCallback(listener);
        AdLoadTracker.getInstance().add(ad.getAdUnitId());
        listener.onAdLoaded(ad);
    }

    private void onLoadFailed(AdsError error) {
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) load failed: %s", format, adUnitId, error);
        // The failure is still logged after destroy but is no longer reported.
        if (!destroyed) {
            listener.onAdLoadFailed(error);
        }
    }

    /**
     * An expired ad is not shown: it is recorded as expired and reported as a display failure.
     */
    public void show(Activity activity) {
        BaseFullscreenAd ad = loadedAd;
        // Expiry is checked on every call, and an expired ad stays in loadedAd after the failure
        // is reported.
        if (ad.isExpired()) {
            AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) is expired", format, adUnitId);
            trackEvent(AdsEvent.buildAdExpiredEvent(ad.getChannel(), ad.getFormat(), ad.getAdUnitId()));
            listener.onAdDisplayFailed(AdsError.createAdNotReadyDisplayError());
            return;
        }
        ad.show(activity);
    }

    public void destroy() {
        // The flag is set first so that a load still in flight is caught by the checks in
        // onAdLoaded and onLoadFailed.
        destroyed = true;
        BaseFullscreenAd ad = loadedAd;
        if (ad != null) {
            // The field is cleared before the ad is destroyed, so a second destroy finds null and
            // does nothing.
            loadedAd = null;
            AdLoadTracker.getInstance().remove(ad.getAdUnitId());
            ad.destroy();
        }
    }
}
