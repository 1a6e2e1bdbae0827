/*
 * Declares the configuration service of the SDK. It covers initialising with an app id and
 * fetching remote config, with the result reported through ConfigCallback. It also gives read
 * access to IDs, SDK version and per-format unit settings, toggles for debugging, muting and
 * logging, and decisions on which ad sources to request.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.core.internal.AdInfo;

/**
 * 配置服务接口
 */
public interface IConfigService extends IService {

    /**
     * The callback requestRemoteConfig uses to report success, or failure with an AdsError.
     */
    interface ConfigCallback {
        void onSuccess();

        void onFailure(AdsError error);
    }

    void initialize(Context context, String appId);

    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * 获取远程配置
     */
    void requestRemoteConfig(String appKey, String apiName, ConfigCallback callback);

    String getAppId();

    String getAdOrderId();

    String getSdkVersion();

    String getSdkName();

    String getAdUnitInfo(AdsFormat adsFormat, String key);

    /**
     * The configured unit, or null when the unit is not configured.
     */
    AdInfo getAdInfo(String adUnitId);

    AdsFormat getAdsFormat(String adUrl);

    String getSiteDomain(AdsFormat adsFormat);

    boolean isDebuggerEnabled();
    
    void setDebuggerEnabled(boolean enabled);
    
    boolean isAdMuted();
    
    void setAdMuted(boolean muted);
    
    /**
     * 开启/关闭日志
     *
     * @param enable true 开启日志
     */
    void setLoggingEnabled(boolean enable);
    
    /**
     * Decides per ad format and publisher id whether the site source is requested.
     */
    boolean shouldRequestSite(AdsFormat adsFormat, String pubGid);

    boolean shouldRequestAdServer();

    boolean shouldRequestGoogle(String channelAdUnit);

    int getAdCountdownTime(AdsFormat adsFormat);
}
