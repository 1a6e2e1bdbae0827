/*
 * Hands an ad unit's click tracking to the shared retry manager and logs when that manager reports
 * completion. Each start call builds a fresh tracker that holds the application context, not the
 * context passed in.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.log.AdsLog;

/**
 * Click tracking.
 */
public class ClickTracker {

    private final Context appContext;
    private final String adUnitId;
    private boolean tracking = false;

    private ClickTracker(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public static void start(Context context, String adUnitId) {
        new ClickTracker(context, adUnitId).track();
    }

    /**
     * The flag keeps one tracker instance from registering its URL twice. It is set only after
     * addClickUrl returns.
     */
    private synchronized void track() {
        if (tracking) {
            return;
        }
        AdsLog.iTag("ClickTracker", "start tracking...");
        TrackerRetryManager.getInstance().addClickUrl(appContext, adUnitId, new CompletionListener() {
            @Override
            public void onCompleted() {
                AdsLog.iTag("ClickTracker", "tracker %s was completed!", adUnitId);
            }
        });
        tracking = true;
    }

    public interface CompletionListener {
        void onCompleted();
    }
}
