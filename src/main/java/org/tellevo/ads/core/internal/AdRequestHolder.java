package org.tellevo.ads.core.internal;

/**
 * The parts of a bid request that the BidProcessors fill.
 */
public class AdRequestHolder {

    private final BidRequestInfo requestInfo = new BidRequestInfo();

    private final RequestPrivacyData privacyData = new RequestPrivacyData();

    public BidRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public RequestPrivacyData getPrivacyData() {
        return privacyData;
    }
}
