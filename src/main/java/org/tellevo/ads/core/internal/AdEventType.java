package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * Show-time events a loaded ad reports to its AdEventListener. DISPLAY_FAILED carries the error
 * set just before it is dispatched.
 */
public enum AdEventType {
    DISPLAYED,
    IMPRESSION,
    CLICK,
    HIDDEN,
    REWARD_EARNED,
    DISPLAY_FAILED;

    private AdsError error;

    public void setError(AdsError error) {
        this.error = error;
    }

    public AdsError getError() {
        return error;
    }
}
