/*
 * Maps each service API class to a factory for its implementation and caches the list that factory
 * produces for each API. getServices returns the cached list unless forceNew is set. Otherwise it
 * builds a list from the factory table, holding one new instance, or an empty list for an API with
 * no entry. The registry is one process-wide instance, and its lookups are synchronized, so
 * concurrent callers share one cache.
 */
package org.tellevo.ads.common.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.core.internal.AdsConfigService;
import org.tellevo.ads.core.internal.DeviceService;
import org.tellevo.ads.core.internal.EventService;
import org.tellevo.ads.core.internal.FileCacheService;
import org.tellevo.ads.core.internal.HttpRequestService;
import org.tellevo.ads.core.internal.RtbPrebidService;
import org.tellevo.ads.core.internal.SpPrivacyService;

/**
 * Knows the implementation of each service API and hands out its instance. Without forceNew,
 * every lookup of an API returns the same instance.
 */
public class ServiceRegistry {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ServiceRegistry instance = new ServiceRegistry();

    /**
     * API class -> creates its implementation.
     */
    private static final Map<Class, Supplier<IService>> IMPLEMENTATIONS = new HashMap<>();

    static {
        IMPLEMENTATIONS.put(IConfigService.class, AdsConfigService::new);
        IMPLEMENTATIONS.put(ICacheService.class, FileCacheService::new);
        IMPLEMENTATIONS.put(IDeviceInfoService.class, DeviceService::new);
        IMPLEMENTATIONS.put(IRequestService.class, HttpRequestService::new);
        IMPLEMENTATIONS.put(IPrivacyService.class, SpPrivacyService::new);
        IMPLEMENTATIONS.put(IPrebidService.class, RtbPrebidService::new);
        IMPLEMENTATIONS.put(IEventService.class, EventService::new);
    }

    /**
     * Per-API cache. Each value is an immutable singleton or empty list, so callers cannot add to
     * or replace its elements.
     */
    private final Map<Class, List> services = new HashMap<>();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * With forceNew a fresh instance is built on every call, but only the first list ever made for
     * an API is cached. Later plain lookups therefore still return that first instance. An API
     * missing from the table caches and returns an empty list.
     */
    public synchronized List getServices(Class apiClass, boolean forceNew) {
        List cached = services.get(apiClass);
        if (cached != null && !forceNew) {
            return cached;
        }
        Supplier<IService> implementation = IMPLEMENTATIONS.get(apiClass);
        List created = implementation == null ? Collections.emptyList() : Collections.singletonList(implementation.get());
        if (cached == null) {
            services.put(apiClass, created);
        }
        return created;
    }
}
