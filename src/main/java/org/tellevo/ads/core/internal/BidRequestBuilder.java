package org.tellevo.ads.core.internal;

/**
 * Collects one bid request: the ad slot, then what the BidProcessors add.
 */
public class BidRequestBuilder extends AdRequestHolder {

    final int adType;
    final String adUnitId;
    final int width;
    final int height;

    public BidRequestBuilder(int adType, String adUnitId, int width, int height) {
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
    }

    /**
     * The request extension, shared with the request info.
     */
    public BidExtension getExtension() {
        return getRequestInfo().getExtension();
    }
}
