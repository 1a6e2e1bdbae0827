/*
 * Gives a single shared entry point that passes each public call on to one SdkInitializer, created
 * from the first non-null Context given to getInstance. initialize checks its arguments before
 * handing off, while the getters and the debug, logging and mute switches forward without checks.
 */
package org.tellevo.ads.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.core.internal.SdkInitializer;
import org.tellevo.ads.core.listener.OnInitializationListener;

public final class AdsSdk {
    private static final Object lock = new Object();

    /**
     * Created lazily and only while holding lock; once set it is never replaced, so every later
     * getInstance call returns this object.
     */
    private static AdsSdk instance;

    private final SdkInitializer impl;

    private AdsSdk(@NonNull SdkInitializer impl) {
        this.impl = impl;
    }

    @NonNull
    public static AdsSdk getInstance(@NonNull Context context) {
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        // The null check and the assignment share one lock so two threads racing on the first call
        // cannot each build their own SdkInitializer.
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }

            // Only the first caller's Context reaches SdkInitializer; Contexts passed on later
            // calls are checked for null and then ignored.
            instance = new AdsSdk(new SdkInitializer(context));
            return instance;
        }
    }

    @NonNull
    public String getAppId() {
        return impl.getAppId();
    }

    @NonNull
    public AdsSdkSettings getSettings() {
        return impl.getSettings();
    }

    /**
     * 初始化 SDK
     *
     * @param settings 初始化 SDK 所需要的相关设置
     * @param listener 初始化回调
     */
    public void initialize(@NonNull AdsSdkSettings settings, @Nullable OnInitializationListener listener) {
        AdsUtils.checkNotNull(settings, "Settings cannot be null.");
        // checkNotEmpty uses isBlank, so a whitespace-only app id is rejected too, with
        // IllegalArgumentException; null settings fail earlier with NullPointerException.
        AdsUtils.checkNotEmpty(settings.getAppId(), "AppId cannot be null.");
        impl.initialize(settings, listener);
    }

    /**
     * 是否初始化了 SDK
     *
     * @return 是否初始化了 SDK
     */
    public boolean isInitialized() {
        return impl.isInitialized();
    }

    /**
     * 设置是否开启 Debug 模式
     *
     * @param open 是否开启
     */
    public void setDebuggerEnabled(boolean open) {
        impl.setDebuggerEnabled(open);
    }

    /**
     * 设置是否启用日志输出
     *
     * @param enabled 是否启用
     */
    public void setLoggingEnabled(boolean enabled) {
        impl.setLoggingEnabled(enabled);
    }

    /**
     * 设置 SDK 是否静音
     *
     * @param muted 是否静音
     */
    public void setMuted(boolean muted) {
        impl.setMuted(muted);
    }
}
