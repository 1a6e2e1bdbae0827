package org.tellevo.ads.core.internal;

/**
 * Privacy flags sent with a bid request.
 */
public class RequestPrivacyData extends BaseBean {

    /**
     * 1 when the request is subject to COPPA.
     */
    public int coppa;
}
