package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.task.TaskManager;

/**
 * Runs one channel for a manager: starts its request on the main thread and hands the result
 * and the loaded ad's events on as LoaderListener calls. Nothing is handed on after destroy.
 */
abstract class AdChannelLoader implements AdLoadCallback, AdEventListener {

    private final BaseAdChannel channel;
    private LoaderListener listener;

    AdChannelLoader(BaseAdChannel channel, LoaderListener listener) {
        this.channel = channel;
        this.listener = listener;
        channel.setListener(this);
    }

    public void load() {
        TaskManager.getInstance().runMainThread(() -> channel.startRequest(this));
    }

    public void destroy() {
        channel.clearListener();
        listener = null;
    }

    @Override
    public void onAdLoaded(BaseAd ad) {
        LoaderListener l = listener;
        if (l != null) {
            l.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdLoadFailed(AdsError error) {
        LoaderListener l = listener;
        if (l != null) {
            l.onAdLoadFailed(error);
        }
    }

    @Override
    public void onAdEvent(AdEventType type) {
        LoaderListener l = listener;
        if (l != null) {
            l.onAdEvent(type);
        }
    }
}
