package org.tellevo.ads.common.service;

import android.content.Context;

import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.utils.NetworkUtils;

/**
 * App and device data for requests and events.
 */
public interface IDeviceInfoService extends IService {

    void initialize(Context context, IConfigService configService, IPrivacyService privacyService);

    /**
     * Makes this device a Google test device while the debugger is on (or on an emulator).
     */
    void changeDeviceDebugger();

    boolean deviceIsEmulator();

    boolean deviceIsTablet();

    String getAppName();

    String getAppPackageName();

    String getAppVersion();

    String getDeviceBrand();

    float getDeviceDensity();

    String getDeviceId();

    String getDeviceManufacturer();

    String getDeviceModel();

    int getDeviceOrientation();

    String getGoogleAdId();

    String getMccMnc();

    NetworkUtils.NetworkType getNetworkType();

    String getOsName();

    String getOsVersion();

    int getScreenHeight();

    int getScreenWidth();

    String getUserAgent();

    boolean isGoogleAdTrackingEnabled();

    String getCarrier();
}
