/*
 * Drives SDK start-up through three states: idle (0), initializing (1) and initialized (2).
 * initialize stores the settings and listener and then works on a worker thread. There it sets up
 * the service modules in dependency order, the WebView data directory, Google Mobile Ads and
 * WebView preloading, and finally requests the remote config. Only that config's success callback
 * moves the state to initialized. Callers that arrive while start-up is running are queued, and
 * all queued listeners are told the outcome on the main thread before the queue is cleared. The
 * setters and getAppId act only once the state is initialized.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.OnInitializationListener;

public class SdkInitializer {

    private final Context appContext;

    /**
     * Holds 0, STATE_INITIALIZING or STATE_INITIALIZED. The notify methods write it under lock and
     * the getters read it under lock.
     */
    private int initState = 0;

    private final static int STATE_INITIALIZED = 2;

    private final static int STATE_INITIALIZING = 1;

    /**
     * Static, so it is one lock shared by every SdkInitializer instance.
     */
    private final static Object lock = new Object();

    /**
     * Holds OnInitializationListener entries, cast back when notified. A null listener passed to
     * initialize is stored too; the notify loops skip nulls.
     */
    private final List listeners = new ArrayList();

    private AdsSdkSettings settings;

    public SdkInitializer(Context context) {
        appContext = context.getApplicationContext();
        // Gives ModuleManager the application context, which the later getService lookups rely on.
        ModuleManager.getInstance().setAppContext(context.getApplicationContext());
    }

    /**
     * 初始化Ads SDK
     */
    public void initialize(AdsSdkSettings settings, OnInitializationListener listener) {
        // Once initialized, a new caller is answered on the main thread and nothing is run again.
        if (getInitState() == STATE_INITIALIZED) {
            if (listener != null) {
                TaskManager.getInstance().runMainThread(listener::onInitializeSuccess);
            }
            return;
        }
        // While start-up is running, the caller is only queued and is told the result by
        // notifyInitSuccess or notifyInitFailed.
        if (getInitState() == STATE_INITIALIZING) {
            listeners.add(listener);
            return;
        }
        initState = STATE_INITIALIZING;
        this.settings = settings;
        // Debug logging is on when either the verbose flag read by AdsUtils or the settings ask
        // for it.
        AdsLog.setDebug(AdsUtils.readVerboseLoggingEnabled() || settings.isLoggingEnabled());
        AdsLog.setEnableLog(AdsUtils.readInfoLoggingEnabled(appContext.getPackageName()));
        AdsLog.v("Initializing %s SDK...", this.settings.getApiName());
        AdsLog.v("SDK Version: " + this.settings.getVersion());
        listeners.add(listener);
        // Steps run in order on the worker thread. Only initServices can end the run early.
        TaskManager.getInstance().runWorkThread(() -> {
            try {
                // A missing service makes requireNonNull throw a NullPointerException with a
                // message such as "ConfigService is not find!". That message is passed on in the
                // failure error, and the run stops before any WebView or Google Ads work.
                initServices(appContext, settings.getAppId());
            } catch (Exception e) {
                if (StringUtils.isBlank(e.getLocalizedMessage()))
                    notifyInitFailed(AdsError.createSdkInitializeFailError());
                else
                    notifyInitFailed(AdsError.createSdkInitializeFailError(e.getLocalizedMessage()));
                return;
            }
            // setupWebViewProcess comes first because Android requires the data directory suffix
            // to be set before any WebView is used in the process. initWebView, which preloads
            // WebViews, runs afterwards.
            setupWebViewProcess(appContext);
            initGoogleAds(appContext);
            initWebView(appContext);
            //请求远程配置
            loadRemoteConfig(settings);
        });
    }

    public AdsSdkSettings getSettings() {
        // Before initialize stores settings, a new default AdsSdkSettings is returned each call,
        // so changes made to it are not kept.
        return settings == null ? new AdsSdkSettings() : settings;
    }

    private int getInitState() {
        synchronized (lock) {
            return initState;
        }
    }

    /**
     * 设置SDK静音
     */
    public void setMuted(boolean muted) {
        // Ignored until initialized. Start-up applies the muted flag from the settings itself in
        // initGoogleAds.
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                configService.setAdMuted(muted);
            }
        }
    }


    private void initWebView(Context context) {
        // Posted to the main thread because this method is called from the worker thread.
        TaskManager.getInstance().runMainThread(() -> SiteAdsManager.getInstance().preload(context));
    }

    /**
     * 初始化Service
     */
    private void initServices(Context context, String appId) {
        // All services are looked up first and then initialized in a fixed order. Any missing one
        // throws, and initialize catches that and reports it.
        AdsLog.i("Start Initializing Service...");
        // 1. 初始化配置模块
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // 2. 初始化缓存模块
        ICacheService cacheService = ModuleManager.getInstance().getService(ICacheService.class);
        // 3. 初始化设备模块
        IDeviceInfoService deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        // 4. 初始化请求模块
        IRequestService requestService = ModuleManager.getInstance().getService(IRequestService.class);
        // 5. 初始化隐私模块
        IPrivacyService privacyService = ModuleManager.getInstance().getService(IPrivacyService.class);
        // 6. 初始化Prebid模块
        IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);
        // 7. 初始化Event模块
        IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);

        //注意按顺序初始化，可能会有依赖
        Objects.requireNonNull(configService, "ConfigService is not find!").initialize(context, appId);
        // The cache service is set up before the event service, which receives it.
        Objects.requireNonNull(cacheService, "CacheService is not find!").initialize(context);
        // privacyService starts before deviceInfoService, whose loading asks it for access.
        Objects.requireNonNull(privacyService, "PrivacyService is not find!").initialize(context);
        // The device service takes the config and privacy services, so both are initialized above
        // it.
        Objects.requireNonNull(deviceInfoService, "DeviceService is not find!").initialize(context, configService, privacyService);
        Objects.requireNonNull(requestService, "RequestService is not find!").initialize(context);
        Objects.requireNonNull(prebidService, "PrebidService is not find!").initialize(context);
        // The event service goes last because it takes four of the other services.
        Objects.requireNonNull(eventService, "EventService is not find!").initialize(cacheService, deviceInfoService, requestService, configService);
    }

    private void setupWebViewProcess(Context context) {
        // Android P以下暂不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        AdsLog.i("start initializing web view multiple process...");
        // On Android P and later, WebView data directories cannot be shared between processes. So
        // any process other than the main package process gets a suffix named after that process.
        String process = AdsUtils.getCurrentProcessName(context);
        if (!context.getPackageName().equals(process)) {
            WebView.setDataDirectorySuffix(process);
        }
    }

    /**
     * Returns an empty string before initialization or when no config service is found.
     */
    public String getAppId() {
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                return configService.getAppId();
            }
        }
        return "";
    }

    public void setLoggingEnabled(boolean enabled) {
        // Ignored until initialized.
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                configService.setLoggingEnabled(enabled);
            }
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return initState == STATE_INITIALIZED;
        }
    }

    /**
     * 初始化 GoogleAds
     */
    private void initGoogleAds(Context context) {
        AdsLog.i("start initializing google ads...");

        try {
            // The request configuration is applied before MobileAds.initialize, so it is in place
            // from the first request.
            applyPrivacyConfig(context);

            MobileAds.disableMediationAdapterInitialization(context);
            MobileAds.initialize(context);
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                // Muted is false when no settings were stored.
                configService.setAdMuted(settings != null && settings.isMuted());
            }
        } catch (NoClassDefFoundError e) {
            // 不存在Google Ads SDK时通知初始化失败
            AdsError error = AdsError.createNoAdsError();
            AdsLog.e(error.getErrorMessage());
            // Reports the failure when the Google Mobile Ads classes are absent. The worker thread
            // then still goes on to initWebView and loadRemoteConfig.
            notifyInitFailed(error);
        }
    }

    private void applyPrivacyConfig(Context context) {
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        // Both tags start as unspecified and change only when a COPPA value was stored. A stored
        // true sets both to TRUE, a stored false sets both to FALSE, and no stored value leaves
        // both UNSPECIFIED.
        int childDirectedTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        int underAgeTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        if (SpManager.getInstance(context).isPrivacyCOPPASet()) {
            if (SpManager.getInstance(context).getPrivacyCOPPA()) {
                childDirectedTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
                underAgeTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: True");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: True");
            } else {
                childDirectedTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
                underAgeTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: False");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: False");
            }
        } else {
            AdsLog.iTag("privacy", "ChildDirectedTreatment: UNSPECIFIED");
            AdsLog.iTag("privacy", "UnderAgeOfConsent: UNSPECIFIED");
        }
        builder.setTagForChildDirectedTreatment(childDirectedTag);
        builder.setTagForUnderAgeOfConsent(underAgeTag);
        try {
            // The personalization state is set only when the Mobile Ads major version is 23 or
            // above. NoClassDefFoundError is caught so that the content rating and the final
            // setRequestConfiguration still run.
            if (MobileAds.getVersion().getMajorVersion() >= 23) {
                // 个性化广告
                boolean personalizedSet = SpManager.getInstance(context).isPersonalizedAdSet();
                RequestConfiguration.PublisherPrivacyPersonalizationState state =
                        RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT;
                if (personalizedSet) {
                    if (SpManager.getInstance(context).getPersonalizedAd()) {
                        state = RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: ENABLED");
                    } else {
                        state = RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DISABLED");
                    }
                } else {
                    AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DEFAULT");
                }
                builder.setPublisherPrivacyPersonalizationState(state);
            }
        } catch (NoClassDefFoundError e) {
            AdsLog.e("not support set publisher privacy personalization state!");
        }
        // The rating comes from stored preferences and is logged as UNSPECIFIED when empty.
        String maxAdRating = SpManager.getInstance(context).getMaxAdContentRating();
        AdsLog.iTag("privacy", "MaxAdContentRating: " + (TextUtils.isEmpty(maxAdRating) ? "UNSPECIFIED" : maxAdRating));
        // 广告内容分级
        builder.setMaxAdContentRating(maxAdRating);
        MobileAds.setRequestConfiguration(builder.build());
    }

    /**
     * 请求远程配置表
     */
    private void loadRemoteConfig(AdsSdkSettings settings) {
        AdsLog.i("Start Initializing Configuration...");
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // Without a config service, app key or API name, no request is made and start-up fails at
        // once.
        if (configService == null || StringUtils.isBlank(settings.getAppKey()) || StringUtils.isBlank(settings.getApiName())) {
            notifyInitFailed(AdsError.createSdkInitializeFailError());
            return;
        }
        // The outcome of this request decides the final state, through notifyInitSuccess or
        // notifyInitFailed.
        configService.requestRemoteConfig(settings.getAppKey(), settings.getApiName(), new IConfigService.ConfigCallback() {

            @Override
            public void onSuccess() {
                AdsLog.i("Initializing Configuration Success...");
                notifyInitSuccess();
            }

            @Override
            public void onFailure(AdsError error) {
                AdsLog.i("Initializing Configuration Failure: %s", error.getErrorMessage());
                notifyInitFailed(error);
            }
        });
    }

    /**
     * 通知初始化失败
     */
    private void notifyInitFailed(AdsError error) {
        // Runs on the main thread like the rest of the listener handling. The list is cleared so
        // each queued listener is told once, and the state goes back to idle so a later
        // initialize starts again.
        TaskManager.getInstance().runMainThread(() -> {
            synchronized (lock) {
                initState = 0;
            }
            // Falls back to an empty name when no settings were stored.
            String apiName = settings == null ? "" : settings.getApiName();
            AdsLog.v("Initializing %s SDK Failed! %s", apiName, error.getErrorMessage());
            if (!listeners.isEmpty()) {
                for (Object listener : listeners) {
                    if (listener != null) ((OnInitializationListener) listener).onInitializeFailed(error);
                }
            }
            listeners.clear();
        });
    }

    /**
     * 通知初始化成功
     */
    private void notifyInitSuccess() {
        // The state becomes initialized only when this main-thread task runs, so isInitialized can
        // still be false just after the config callback. Once the queue is cleared, later
        // initialize calls are answered by the first branch in initialize.
        TaskManager.getInstance().runMainThread(() -> {
            synchronized (lock) {
                initState = STATE_INITIALIZED;
            }
            String apiName = settings == null ? "" : settings.getApiName();
            AdsLog.v("Initializing %s SDK Success!", apiName);
            if (!listeners.isEmpty()) {
                for (Object listener : listeners) {
                    if (listener != null) ((OnInitializationListener) listener).onInitializeSuccess();
                }
            }
            listeners.clear();
        });
    }

    /**
     * 运行调试模式
     */
    public void setDebuggerEnabled(boolean enable) {
        // Ignored until initialized.
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                configService.setDebuggerEnabled(enable);
            }
        }
    }


}
