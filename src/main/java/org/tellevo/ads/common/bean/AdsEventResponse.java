/*
 * Wraps the label that a response event records as its status. The three constants cover load
 * success, failure and timeout, and the public constructor allows other labels.
 */
package org.tellevo.ads.common.bean;

import java.util.Objects;

public class AdsEventResponse {

    public static final AdsEventResponse LOADED = new AdsEventResponse("onAdLoaded");
    public static final AdsEventResponse FAILURE = new AdsEventResponse("onAdFailedToLoad");
    public static final AdsEventResponse TIMEOUT = new AdsEventResponse("onAdTimeout");

    private final String label;

    public AdsEventResponse(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof AdsEventResponse)) {
            return false;
        } else {
            final AdsEventResponse response = (AdsEventResponse) o;
            // Equality and hash use only the label, so a new instance built with "onAdLoaded"
            // equals LOADED.
            return Objects.equals(label, response.label);
        }
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(label);
    }
}
