package org.tellevo.ads.common.module.spi;

/**
 * Marker of the service APIs that ModuleManager hands out.
 */
public interface IService {
}
