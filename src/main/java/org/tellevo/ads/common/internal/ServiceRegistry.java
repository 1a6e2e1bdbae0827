package org.tellevo.ads.common.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tellevo.ads.common.log.AdsLog;

/**
 * Knows the implementation classes of each service API and hands out their instances. Without
 * forceNew, every lookup of an API returns the same instances.
 */
public class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    /**
     * API class name -> implementation class names.
     */
    private static final Map<String, String[]> IMPLEMENTATIONS = new HashMap<>();

    static {
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IConfigService", new String[]{"org.tellevo.ads.core.internal.AdsConfigService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.ICacheService", new String[]{"org.tellevo.ads.core.internal.FileCacheService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IDeviceInfoService", new String[]{"org.tellevo.ads.core.internal.DeviceService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IRequestService", new String[]{"org.tellevo.ads.core.internal.HttpRequestService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IPrivacyService", new String[]{"org.tellevo.ads.core.internal.SpPrivacyService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IPrebidService", new String[]{"org.tellevo.ads.core.internal.RtbPrebidService"});
        IMPLEMENTATIONS.put("org.tellevo.ads.common.service.IEventService", new String[]{"org.tellevo.ads.core.internal.EventService"});
    }

    private final Map<Class, List> services = new HashMap<>();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public synchronized List getServices(Class apiClass, boolean forceNew) {
        List cached = services.get(apiClass);
        if (cached != null && !forceNew) {
            return cached;
        }
        List created = new ArrayList();
        String[] names = IMPLEMENTATIONS.get(apiClass.getName());
        if (names != null) {
            for (String name : names) {
                try {
                    created.add(Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (Throwable e) {
                    AdsLog.eTag("ServiceRegistry", "failed to create %s (%s)", name, e);
                }
            }
        }
        created = Collections.unmodifiableList(created);
        if (cached == null) {
            services.put(apiClass, created);
        }
        return created;
    }
}
