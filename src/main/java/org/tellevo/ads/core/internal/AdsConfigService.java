/*
 * Holds the SDK's ad configuration and answers format and ad-unit questions from it. initialize
 * stores the app id, a weak reference to the context, the request and device-info services from
 * ModuleManager and the SDK settings. It also parses a configuration from the copy cached by
 * SpManager, so lookups work before any network call. requestRemoteConfig then posts to /app/init
 * and, on a usable response, replaces and re-caches that configuration. While no configuration is
 * loaded, the lookup methods return fallbacks such as 0, "", null or false instead of failing.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;

/**
 * A service responsible for managing configurations related to ads. It handles various setup,
 * configuration retrieval, and Ads Request behavior.
 *
 */
public class AdsConfigService implements IConfigService {

    private static final String LOG_TAG = "ConfigService";

    /**
     * Constructs a new {@code AdsConfigService}.
     */
    public AdsConfigService() {
    }

    /**
     * Starts out holding null, so before initialize getContext returns null and
     * requestRemoteConfig fails with a context error. The weak reference does not keep the Context
     * alive.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);
    private String appId;
    private IRequestService requestService;
    private IDeviceInfoService deviceInfoService;
    private AdsSdkSettings sdkSettings;
    /**
     * Set from the cache in initialize and replaced only by a remote config whose raw JSON is
     * non-empty. It stays null if neither source yields one.
     */
    private AdsConfig adsConfig;

    @Override
    public int getAdCountdownTime(AdsFormat adsFormat) {
        // Only the interstitial and rewarded formats map to a countdown; every other format keeps
        // 0.
        int time = 0;
        if (adsConfig == null || adsConfig.getFormatConfig() == null) {
            return time;
        }
        if (adsFormat == AdsFormat.INTERSTITIAL || adsFormat == AdsFormat.INTERSTITIAL_H5) {
            time = adsConfig.getFormatConfig().getInterstitialCountdown();
        } else if (adsFormat == AdsFormat.REWARDED || adsFormat == AdsFormat.REWARDED_H5) {
            time = adsConfig.getFormatConfig().getRewardedCountdown();
        } else if (adsFormat == AdsFormat.REWARDED_INTERSTITIAL) {
            time = adsConfig.getFormatConfig().getRewardedInterstitialCountdown();
        }
        AdsLog.iTag(LOG_TAG, "ad format: %s, countdown: %d", adsFormat.getLabel(), time);
        return time;
    }

    @Override
    public String getAdOrderId() {
        if (adsConfig == null || adsConfig.getFormatConfig() == null || TextUtils.isEmpty(adsConfig.getFormatConfig().getOrderId())) {
            return "";
        }
        return adsConfig.getFormatConfig().getOrderId();
    }

    @Override
    public String getAdUnitInfo(AdsFormat adsFormat, String unitId) {
        // Only the five interstitial and rewarded formats resolve. unitId is the key into the
        // configured ad-unit map, and the stored ad unit id is returned, or "" when the entry or
        // its id is missing.
        if (adsFormat != AdsFormat.INTERSTITIAL && adsFormat != AdsFormat.REWARDED && adsFormat != AdsFormat.REWARDED_INTERSTITIAL
                && adsFormat != AdsFormat.INTERSTITIAL_H5 && adsFormat != AdsFormat.REWARDED_H5) {
            return "";
        }
        if (adsConfig == null || adsConfig.getAdUnits() == null) {
            return "";
        }
        AdInfo info = adsConfig.getAdUnits().getMap().get(unitId);
        if (info == null) {
            return "";
        }
        return info.getAdUnitId() != null ? info.getAdUnitId() : "";
    }

    @Override
    public AdInfo getAdInfo(String adUnitId) {
        if (adsConfig == null || adsConfig.getAdUnits() == null) {
            return null;
        }
        return adsConfig.getAdUnits().getMap().get(adUnitId);
    }

    @Override
    public AdsFormat getAdsFormat(String adUnitId) {
        if (adsConfig == null || adsConfig.getAdUnits() == null) {
            return null;
        }
        // The map may hold a key whose value is null, so both the key check and the null check
        // lead to null.
        if (!adsConfig.getAdUnits().getMap().containsKey(adUnitId)) {
            return null;
        }
        AdInfo adInfo = adsConfig.getAdUnits().getMap().get(adUnitId);
        if (adInfo == null) {
            return null;
        }
        return adInfo.getFormat();
    }

    @Override
    public String getAppId() {
        // A blank app id is reported as "" rather than returned as it stands.
        return StringUtils.isBlank(appId) ? "" : appId;
    }

    @Override
    public Context getContext() {
        return contextRef.get();
    }

    @Override
    public String getSdkName() {
        return sdkSettings != null ? sdkSettings.getName() : "";
    }

    @Override
    public String getSdkVersion() {
        return sdkSettings != null ? sdkSettings.getVersion() : "";
    }

    @Override
    public String getSiteDomain(AdsFormat format) {
        // The H5 formats read the H5 domain, and any other format, including null, reads the
        // general site domain.
        if (format == AdsFormat.INTERSTITIAL_H5 || format == AdsFormat.REWARDED_H5) {
            boolean hasDomain = adsConfig != null && adsConfig.getFormatConfig() != null && !TextUtils.isEmpty(adsConfig.getFormatConfig().getSiteDomainH5());
            return hasDomain ? adsConfig.getFormatConfig().getSiteDomainH5() : "";
        } else {
            boolean hasDomain = adsConfig != null && adsConfig.getFormatConfig() != null && !TextUtils.isEmpty(adsConfig.getFormatConfig().getSiteDomain());
            return hasDomain ? adsConfig.getFormatConfig().getSiteDomain() : "";
        }
    }

    @Override
    public void initialize(Context context, String appId) {
        // Must run before requestRemoteConfig, which relies on appId, the context and the request
        // service set here.
        this.appId = appId;
        this.contextRef = new WeakReference<>(context);
        this.requestService = ModuleManager.getInstance().getService(IRequestService.class);
        this.deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        this.sdkSettings = AdsSdk.getInstance(context).getSettings();
        this.adsConfig = AdsConfig.parse(SpManager.getInstance(context).getAdsConfiguration());
    }

    @Override
    public boolean isAdMuted() {
        return sdkSettings != null && sdkSettings.isMuted();
    }

    @Override
    public boolean isDebuggerEnabled() {
        return sdkSettings != null && sdkSettings.isDebuggerEnabled();
    }

    @Override
    public void requestRemoteConfig(final String appKey, final String apiName, final ConfigCallback callback) {
        // The checks run in order: missing app id, wrong length, collected context, then missing
        // request service. Each one logs, fails the callback once and returns before any network
        // call.
        if (TextUtils.isEmpty(appId)) {
            AdsError error = AdsError.createNoAppIdError(appKey, apiName);
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        // Only 8-character app ids pass; a 7-character id, for example, gets the invalid-app-id
        // error.
        if (appId.length() != 8) {
            AdsError error = AdsError.createAppIdInvalidError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        final Context context = contextRef.get();
        if (context == null) {
            AdsError error = AdsError.createContextError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        if (requestService == null) {
            AdsError error = AdsError.createSdkInitializeFailError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        // The server identifies the caller by app id, package name and the MD5 hash of the app's
        // signatures.
        final Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("bundle", context.getPackageName());
        params.put("signature", AdsUtils.getAppSignaturesHash(context, "MD5"));
        requestService.request("/app/init", params, new IRequestService.RequestListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to JSONObject, so the request service is expected to deliver
                // one on success.
                handleConfigResponse((JSONObject) result);
            }

            public void handleConfigResponse(JSONObject response) {
                AdsLog.iTag(LOG_TAG, "Request Remote Configuration onSuccess: %s", response);
                AdsConfig config = AdsConfig.parse(response.toString());
                AdsLog.iTag(LOG_TAG, "Ads Configuration: %s", config);
                // A response that parses to null or to empty raw JSON leaves the previous
                // configuration in place and is not cached.
                if (config != null && !TextUtils.isEmpty(config.getRawJson())) {
                    SpManager.getInstance(context).saveAdsConfiguration(config.getRawJson());
                    adsConfig = config;
                }
                // Success is reported whenever any configuration exists, cached or fresh. Failure
                // comes only when none has ever been loaded.
                if (adsConfig == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError());
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String error) {
                AdsLog.iTag(LOG_TAG,"Request Remote Configuration onFailed: %s", error);
                // On a network failure the cached configuration is used as well. For example, with
                // a config restored in initialize, a timeout still calls onSuccess.
                if (adsConfig == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError(error));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void setAdMuted(boolean isMuted) {
        AdsLog.d("setAdMuted(muted=%s)", isMuted);
        if (sdkSettings != null) {
            sdkSettings.setMuted(isMuted);
        }
        // The Mobile Ads mute flag is set even when sdkSettings is null.
        MobileAds.setAppMuted(isMuted);

    }

    @Override
    public void setDebuggerEnabled(boolean isEnabled) {
        AdsLog.d("setDebuggerEnabled(enabled=%s)", isEnabled);
        if (sdkSettings != null) {
            sdkSettings.setDebuggerEnabled(isEnabled);
        }
        // The device-info service is told to change its debugger state after the setting is
        // stored.
        if (deviceInfoService != null) {
            deviceInfoService.changeDeviceDebugger();
        }
    }

    @Override
    public void setLoggingEnabled(boolean shouldEnable) {
        AdsLog.i("setLoggingEnabled(enabled=%s)", shouldEnable);
        if (sdkSettings != null) {
            sdkSettings.setLoggingEnabled(shouldEnable);
        }
        // Logging output follows the flag even when sdkSettings is null.
        AdsLog.setDebug(shouldEnable);
    }

    @Override
    public boolean shouldRequestAdServer() {
        // On an emulator the answer is false whatever the configuration says.
        if (this.deviceInfoService != null && this.deviceInfoService.deviceIsEmulator()) {
            return false;
        }
        return adsConfig != null && adsConfig.getGlobalSettings() != null
                && adsConfig.getGlobalSettings().isRequestAdServer();
    }

    @Override
    public boolean shouldRequestGoogle(String adUnitId) {
        if (adsConfig == null || adsConfig.getGlobalSettings() == null) {
            return false;
        }
        // H5 units never go to Google, even when it is enabled globally. Units missing from the
        // map fall back to the global flag.
        if (adsConfig.getAdUnits() != null && adsConfig.getAdUnits().getMap().containsKey(adUnitId)) {
            AdInfo info = adsConfig.getAdUnits().getMap().get(adUnitId);
            if (info != null && (info.getFormat() == AdsFormat.INTERSTITIAL_H5 || info.getFormat() == AdsFormat.REWARDED_H5)) {
                return false;
            }
        }
        return adsConfig.getGlobalSettings().isRequestGoogle();
    }

    @Override
    public boolean shouldRequestSite(AdsFormat format, String adUnitId) {
        if (adsConfig == null || adsConfig.getGlobalSettings() == null) {
            AdsLog.eTag(LOG_TAG, "ads config status is null!");
            return false;
        }
        if (!(format == AdsFormat.INTERSTITIAL || format == AdsFormat.REWARDED || format == AdsFormat.REWARDED_INTERSTITIAL
                || format == AdsFormat.REWARDED_H5 || format == AdsFormat.INTERSTITIAL_H5)) {
            return false;
        }
        if (adsConfig.getAdUnits() == null) {
            return false;
        }
        // Both the global site flag and a configured entry for the unit are required. For example,
        // with requestSite true but an unknown adUnitId, the result is false.
        boolean requestSite = adsConfig.getGlobalSettings().isRequestSite();
        boolean containsKey = adsConfig.getAdUnits().getMap().containsKey(adUnitId);
        return requestSite && containsKey;
    }
}
