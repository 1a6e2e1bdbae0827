/*
 * Hands out service implementations by API type and variant name through one shared instance. A
 * lookup normalises an empty variant to "default", loads the implementations the ServiceRegistry
 * holds for that type, returns the first whose ServiceVariant annotation matches, and logs the
 * outcome. A class without the annotation counts as "default". The instance also keeps an
 * application Context, set once.
 */
package org.tellevo.ads.common.module;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.tellevo.ads.common.internal.ServiceRegistry;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.module.spi.ServiceVariant;

public class ModuleManager {

    private static final String TAG = "ModuleManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ModuleManager instance = new ModuleManager();

    /**
     * Null until setAppContext is first called with a non-null Context.
     */
    private Context appContext;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * Walks the implementations in registry order and returns the first whose variant equals the
     * given one, or null when none match. The singleton flag is passed to the registry as its
     * forceNew argument.
     */
    private IService findServiceByVariant(Class apiClass, boolean singleton, String variant) {
        for (IService service : (List<IService>) loadServices(apiClass, singleton)) {
            if (variant.equals(getVariant(service))) {
                return service;
            }
        }
        AdsLog.iTag(TAG, "Service " + apiClass.getName() + " 的 variant " + variant + " 没找到！");
        return null;
    }

    public Context getAppContext() {
        return appContext;
    }

    public <T extends IService> T getService(Class<T> apiClass) {
        return getService(apiClass, false, "default");
    }

    public void setAppContext(Context appContext) {
        // The first non-null Context wins and later calls are ignored. The manager keeps the
        // application context, not the Context it was passed.
        if (this.appContext == null && appContext != null) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    public <T extends IService> T getService(Class<T> apiClass, boolean forceCreate) {
        return getService(apiClass, forceCreate, "default");
    }

    public <T extends IService> T getService(Class<T> apiClass, boolean forceCreate, String variant) {
        if (TextUtils.isEmpty(variant)) {
            variant = "default";
        }

        // A null or empty variant has already become "default" above, so the equals call in
        // findServiceByVariant never sees null.
        IService service = findServiceByVariant(apiClass, forceCreate, variant);
        if (service == null) {
            AdsLog.iTag(TAG, "获取 service: " + apiClass.getName() + " -> null");
            return null;
        }
        AdsLog.iTag(TAG, "获取 service: " + apiClass.getName() + " -> " + service.getClass().getName() + "@" + service.hashCode());
        return (T) service;
    }

    private List loadServices(Class apiClass, boolean forceNew) {
        return ServiceRegistry.getInstance().getServices(apiClass, forceNew);
    }

    private String getVariant(IService serviceImpl) {
        // An implementation without the annotation reports "default", so a plain
        // getService(apiClass) call can find it.
        ServiceVariant variant = serviceImpl.getClass().getAnnotation(ServiceVariant.class);
        if (variant == null) {
            return "default";
        }
        return variant.variant();
    }

    public IService getService(String apiClassName, boolean forceNew, String variant) {
        if (TextUtils.isEmpty(variant)) {
            variant = "default";
        }
        // The catch takes any Throwable. An unknown class name and any error raised by the lookup
        // both log and return null.
        try {
            return getService((Class) Class.forName(apiClassName), forceNew, variant);
        } catch (Throwable e) {
            AdsLog.iTag(TAG, "API 定义类：" + apiClassName + " 找不到，error: " + e.getMessage());
            AdsLog.eTag(TAG, e);
        }
        return null;
    }

}
