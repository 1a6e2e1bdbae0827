package org.tellevo.ads.core.internal;

/**
 * App and device data sent with a bid request.
 */
public class BidRequestInfo extends BaseBean {

    public String appId;
    public String appName;
    public String appVersion;
    public String appPackageName;

    public String userAgent;
    public String googleAdId;
    public String deviceBrand;
    public String deviceModel;
    public String osName;
    public String osVersion;
    public int screenWidth;
    public int screenHeight;

    private final BidExtension extension = new BidExtension();

    public BidExtension getExtension() {
        return extension;
    }
}
