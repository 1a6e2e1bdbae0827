/*
 * Reports an impression for an ad unit once its view has stayed viewable long enough. create
 * builds the tracker and registers its VisibilityTimer with the given ViewVisibilityMonitor. The
 * timer adds up visible time and calls startTracking when it reaches the threshold. startTracking
 * acts once: it hands the impression to TrackerRetryManager, detaches the timer from the monitor
 * and sets started. The completion callback fires when the manager reports completion.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.log.AdsLog;

/**
 * 广告曝光追踪器
 *
 * <p>监听广告视图的可见性变化，仅当广告视图在屏幕中连续可见达到 1 秒，
 * 才认为广告真实曝光，从而触发 Impression 上报。
 *
 * <p>使用方式：
 * <pre>{@code
 * ImpressionTracker tracker = ImpressionTracker.create(context, adUnitId, visibilityMonitor, completionCallback);
 * }</pre>
 */
public class ImpressionTracker {

    /**
     * 曝光上报完成时的回调。
     */
    public interface TrackingCompletionCallback {
        void onCompleted();
    }

    /**
     * 触发 Impression 的最低连续可见时长（毫秒）。
     */
    private static final long MIN_VISIBLE_DURATION_MS = 1000L;
    private boolean started = false;

    /**
     * Each viewable notification counts as 250 ms, and any non-viewable one resets the total, so
     * four viewable notifications in a row reach 1000 ms. For example, viewable, viewable, hidden,
     * then four viewable triggers tracking on the last of the four.
     */
    class VisibilityTimer implements ViewVisibilityMonitor.VisibilityListener {

        private long visibleMs = 0;

        @Override
        public void onVisibilityChanged(boolean isViewable) {
            if (isViewable) {
                /* 当前可见，累加时长 */
                visibleMs += 250L;
            } else {
                /* 当前不可见，将累计时重置为 0 */
                visibleMs = 0;
            }

            // This stays true on every later viewable call until the timer is removed, so
            // startTracking can be entered more than once; started makes the extra calls return
            // early.
            if (visibleMs >= MIN_VISIBLE_DURATION_MS) {
                startTracking();
            }
        }
    }

    private final String adUnitId;
    private final ViewVisibilityMonitor visibilityMonitor;
    private VisibilityTimer visibilityTimer;
    private final Context appContext;
    private final TrackingCompletionCallback completionCallback;

    private ImpressionTracker(Context context,
                              String adUnitId,
                              ViewVisibilityMonitor visibilityMonitor,
                              TrackingCompletionCallback completionCallback) {
        this.adUnitId = adUnitId;
        this.visibilityMonitor = visibilityMonitor;
        this.visibilityTimer = new VisibilityTimer();
        // Only the application context is kept, not the context passed in.
        this.appContext = context.getApplicationContext();
        this.completionCallback = completionCallback;
    }

    /**
     * 创建曝光追踪器并开始监听可见性。
     *
     * @param context     上下文（建议传 ApplicationContext）
     * @param adUnitId    广告单元 ID
     * @param monitor     当前广告视图的可见性监听器
     * @return 已绑定的 ImpressionTracker 实例
     */
    public static ImpressionTracker create(Context context,
                                           String adUnitId,
                                           ViewVisibilityMonitor monitor,
                                           TrackingCompletionCallback completionCallback) {
        ImpressionTracker tracker = new ImpressionTracker(context, adUnitId, monitor, completionCallback);
        monitor.addListener(tracker.visibilityTimer);
        return tracker;
    }

    private synchronized void startTracking() {
        // synchronized together with started ensures the impression URL is added only once per
        // tracker.
        if (started) {
            return;
        }
        AdsLog.iTag("ImpressionTracker", "start tracking...");
        TrackerRetryManager.getInstance().addImpressionUrl(appContext, adUnitId, new TrackingCompletionCallback() {
            @Override
            public void onCompleted() {
                AdsLog.iTag("ImpressionTracker", "tracker %s was completed!", adUnitId);
                // A null completion callback is allowed; the completion is then only logged.
                if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
            }
        });
        // After the impression is handed off, the timer is detached so the monitor stops feeding
        // it.
        visibilityMonitor.removeListener(visibilityTimer);
        visibilityTimer = null;
        started = true;
    }
}
