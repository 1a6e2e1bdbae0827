/*
 * Public fields are filled before a request is built and read by BidRequest.toJson; the extension
 * is created once and shared with the builder.
 */
package org.tellevo.ads.core.internal;

/**
 * App data sent with a bid request.
 */
public class BidRequestInfo extends BaseBean {

    public String appId;
    public String appName;
    public String appVersion;
    public String appPackageName;

    private final BidExtension extension = new BidExtension();

    public BidExtension getExtension() {
        return extension;
    }
}
