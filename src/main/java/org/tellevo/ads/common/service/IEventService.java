package org.tellevo.ads.common.service;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Queues the SDK's events and sends them to the server.
 */
public interface IEventService extends IService {

    void initialize(ICacheService cacheService, IDeviceInfoService deviceInfoService, IRequestService requestService, IConfigService configService);

    void addEvent(AdsEvent event);

    void sendEvent();

    void pause();

    void resume();

    void destroy();
}
