package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.internal.ClickTracker;
import org.tellevo.ads.core.internal.ImpressionTracker;
import org.tellevo.ads.core.internal.ServerNativeAd;
import org.tellevo.ads.core.internal.ViewVisibilityMonitor;

/**
 * A native ad from a bid, served through a custom format ad (its getAd()). Its impression and
 * clicks go to the bid's tracker urls and are recorded on the custom format ad, whose loader
 * reports them.
 */
public class ServerNativeAdImpl extends BeesNativeAdImpl {

    private final ServerNativeAd serverNativeAd;
    private ViewVisibilityMonitor visibilityMonitor;

    public ServerNativeAdImpl(ServerNativeAd serverNativeAd, Builder builder) {
        super(builder);
        this.serverNativeAd = serverNativeAd;
    }

    /**
     * The impression trackers are sent once the view has been at least half on screen for a
     * second, and the impression is recorded when they were delivered. Each tap on a clickable
     * view sends the click trackers and records a click on the tapped asset.
     */
    @Override
    public boolean registerViewForInteraction(View containerView, List<View> clickableViews) {
        final NativeCustomFormatAd customFormatAd = (NativeCustomFormatAd) getAd();
        final Context context = containerView.getContext();
        if (visibilityMonitor != null) {
            visibilityMonitor.stop();
        }
        visibilityMonitor = ViewVisibilityMonitor.create(containerView);
        for (String url : serverNativeAd.getImpressionTrackers()) {
            ImpressionTracker.create(context, url, visibilityMonitor,
                    () -> TaskManager.getInstance().runMainThread(customFormatAd::recordImpression));
        }
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(v -> {
                AdsLog.iTag("ServerNativeAd", "onClick: %s", v.getTag());
                for (String url : serverNativeAd.getClickTrackers()) {
                    ClickTracker.start(context, url);
                }
                customFormatAd.performClick(String.valueOf(v.getTag()));
            });
        }
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (visibilityMonitor != null) {
            visibilityMonitor.stop();
            visibilityMonitor = null;
        }
    }
}
