package org.tellevo.ads.core.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Hears the outcome of an SDK start, on the main thread.
 */
public interface OnInitializationListener {

    void onInitializeSuccess();

    void onInitializeFailed(AdsError error);
}
