/*
 * Keeps one process-wide BeesSdk, tied to a single app id, that wraps the shared AdsSdk together
 * with an AdsSdkSettings built for that id. getInstance reuses the cached object only while the
 * requested id matches, and otherwise builds a new one from fresh settings. initialize hands those
 * settings to AdsSdk and relays the result to an optional listener. The debug, logging and mute
 * setters go straight to AdsSdk once it reports initialized; before that, they are recorded in the
 * settings that initialize later passes in.
 */
package com.brinerix.sdk;

import android.content.Context;

import com.brinerix.sdk.listener.OnSdkInitializationListener;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.OnInitializationListener;

/**
 * 广告
 */
public final class BeesSdk {

    public static final String NAME = "BrineRixSdk";
    public static final String VERSION = "2.0.5";

    /**
     * Guarded by lock, and replaced rather than updated whenever a different app id is requested.
     */
    private static BeesSdk instance;
    private static final Object lock = new Object();

    private final AdsSdk adsSdk;
    private final AdsSdkSettings settings;

    private BeesSdk(AdsSdk adsSdk, AdsSdkSettings settings) {
        this.adsSdk = adsSdk;
        this.settings = settings;
    }

    /**
     * Reads the app id from the app's manifest meta-data under the key shown, then applies the
     * same checks and caching as the two-argument overload.
     */
    public static BeesSdk getInstance(Context context) {
        final String appId = AdsUtils.getMetaDataInApp(context, "com.bees.ads.sdk.APP_ID");
        return getInstance(context, appId);
    }

    public static BeesSdk getInstance(Context context, String appId) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(appId, "AppId cannot be null.");
        synchronized (lock) {
            // Example: asking for ids "a", "a", then "b" returns the same object twice and then a
            // new one. Asking for "a" again builds yet another with new settings, so setter values
            // stored in the earlier settings are not carried over.
            if (instance != null && appId.equals(instance.getAppId())) {
                return instance;
            }
            final AdsSdkSettings settings = createSettings(appId);
            instance = new BeesSdk(AdsSdk.getInstance(context), settings);
            return instance;
        }
    }

    private static AdsSdkSettings createSettings(String appId) {
        final AdsSdkSettings settings = new AdsSdkSettings();
        settings.setAppId(appId);
        settings.setAppKey("com.bees.ads.sdk.APP_ID");
        settings.setApiName("Bees");
        settings.setName(NAME);
        settings.setVersion(VERSION);
        return settings;
    }

    /**
     * 获取应用id
     * @return 应用id
     */
    public String getAppId() {
        return settings.getAppId();
    }

    /**
     * 使用初始化设置初始化广告SDK
     * @param listener 初始化回调
     */
    public void initialize(final OnSdkInitializationListener listener) {
        // A null listener is allowed, and both outcomes are then dropped.
        adsSdk.initialize(settings, new OnInitializationListener() {
            @Override
            public void onInitializeFailed(AdsError error) {
                if (listener != null) {
                    listener.onInitializeFailed(error);
                }
            }

            @Override
            public void onInitializeSuccess() {
                if (listener != null) {
                    listener.onInitializeSuccess();
                }
            }
        });
    }

    /**
     *  SDK是否初始化
     * @return true初始化完成  false未初始化完成
     */
    public boolean isInitialized() {
        return adsSdk.isInitialized();
    }

    /**
     * 设置是否开启调试模式
     * @param enabled true打开调试模式  false关闭调试模式
     */
    public void setDebuggerEnabled(boolean enabled) {
        if (isInitialized()) {
            adsSdk.setDebuggerEnabled(enabled);
        } else {
            settings.setDebuggerEnabled(enabled);
        }
    }

    /**
     * 是否启用广告SDK控制台日志
     * @param enabled true启用控制台日志   false禁用控制台日志
     * 请注意，直到调用sdk的初始化方法，这个设置才会生效
     */
    public void setLoggingEnabled(boolean enabled) {
        if (isInitialized()) {
            adsSdk.setLoggingEnabled(enabled);
        } else {
            settings.setLoggingEnabled(enabled);
        }
    }

    /**
     * 启用/禁用广告声音
     * @param muted true静音   false取消静音
     */
    public void setMuted(boolean muted) {
        if (isInitialized()) {
            adsSdk.setMuted(muted);
        } else {
            settings.setMuted(muted);
        }
    }
}
