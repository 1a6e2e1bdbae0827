package org.tellevo.ads.core.manager;

/**
 * State of an ad object: IDLE, LOADING, READY_TO_DISPLAY (or TIMEOUT), SHOWING, back to IDLE, or
 * DESTROYED.
 */
public enum AdStatus {
    IDLE,
    LOADING,
    READY_TO_DISPLAY,
    TIMEOUT,
    SHOWING,
    DESTROYED
}
