/*
 * Copies app identity into the bid request held by the holder: the app id from the config service,
 * then the name, version and package name from the device info service, then the SDK name and
 * version into the request extension under "source" and "ver". Either service may be null, and its
 * steps are then skipped. A failure while reading the app id is only logged, so the remaining
 * fields are still filled.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.StringUtils;

public class AppInfoFiller extends BidProcessor {

    private final IDeviceInfoService deviceInfoService;
    private final IConfigService configService;

    public AppInfoFiller(IDeviceInfoService deviceInfoService, IConfigService configService) {
        this.deviceInfoService = deviceInfoService;
        this.configService = configService;
    }

    @Override
    public void fillRequestInfo(AdRequestHolder holder) {
        BidRequestInfo requestInfo = holder.getRequestInfo();
        try {
            if (configService != null) {
                requestInfo.appId = configService.getAppId();
            }
        } catch (Throwable throwable) {
            AdsLog.dTag("bid", String.format(Locale.US, "%s: %s", "load sdk app id failed", throwable.getMessage()));
        }
        // Returning here also skips the extension step at the end, so without device info no
        // "source" or "ver" is written even when a config service exists.
        if (deviceInfoService == null) {
            return;
        }
        String name = deviceInfoService.getAppName();
        // A blank value leaves whatever the request already held, so a missing name does not
        // overwrite an earlier one with an empty string.
        if (StringUtils.isNotBlank(name)) {
            requestInfo.appName = name;
        }
        String version = deviceInfoService.getAppVersion();
        if (StringUtils.isNotBlank(version)) {
            requestInfo.appVersion = version;
        }
        String packageName = deviceInfoService.getAppPackageName();
        if (StringUtils.isNotBlank(packageName)) {
            requestInfo.appPackageName = packageName;
        }
        if (configService != null) {
            BidExtension ext = requestInfo.getExtension();
            ext.put("source", configService.getSdkName());
            ext.put("ver", configService.getSdkVersion());
        }
    }
}
