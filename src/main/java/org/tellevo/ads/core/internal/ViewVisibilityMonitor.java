/*
 * Polls a weakly held view from a background scheduler and tells listeners on the main thread
 * whether at least half of the view's area is on screen. Polling starts as soon as create builds
 * the monitor, and listeners are called on every tick, not only on changes. It ends when the view
 * is collected, after one final not-visible report, or when stop is called, which also clears the
 * listeners.
 */
package org.tellevo.ads.core.internal;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.task.TaskManager;

public class ViewVisibilityMonitor {

    /**
     * A null referent ends polling.
     */
    private final WeakReference viewRef;
    /**
     * Keeps startPolling from creating a second scheduler.
     */
    private boolean started = false;

    private Runnable pollTask;
    private ScheduledExecutorService scheduler;

    private List listeners;

    private ViewVisibilityMonitor(View view) {
        this.viewRef = new WeakReference<>(view);
        this.listeners = new ArrayList();

        startPolling();
    }

    public static ViewVisibilityMonitor create(View view) {
        return new ViewVisibilityMonitor(view);
    }

    public void addListener(VisibilityListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeListener(VisibilityListener l) {
        listeners.remove(l);
    }

    void startPolling() {
        if (started) {
            return;
        }
        started = true;

        pollTask = () -> {
            // Null after stop, so a check still queued on the view does nothing.
            if (listeners == null) {
                return;
            }
            // The copy lets a listener add or remove listeners during its callback without
            // disturbing the loop.
            List copy = new ArrayList<>(listeners);
            if (isMostlyVisible()) {
                for (VisibilityListener listener : (List<VisibilityListener>) copy) {
                    listener.onVisibilityChanged(true);
                }
            } else {
                for (VisibilityListener listener : (List<VisibilityListener>) copy) {
                    listener.onVisibilityChanged(false);
                }
            }
        };

        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Checks the view every 250 ms; once the view is gone, notifies one last time and stops.
        scheduler.scheduleWithFixedDelay(() -> {
            View view = (View) viewRef.get();
            if (view == null) {
                TaskManager.getInstance().runMainThread(pollTask);
                scheduler.shutdownNow();
                return;
            }
            // View.post runs the check on the UI thread, where view geometry is read.
            view.post(pollTask);
        }, 0L, 250L, TimeUnit.MILLISECONDS);
    }

    public boolean isMostlyVisible() {
        View view = (View) viewRef.get();
        // Hidden, invisible or detached views count as not visible without measuring.
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }
        Rect viewRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(viewRect);
        if (!visible) {
            return false;
        }
        int visibleArea = viewRect.height() * viewRect.width();
        int viewArea = view.getHeight() * view.getWidth();
        // A view with zero width or height is reported not visible.
        if (viewArea <= 0) {
            return false;
        }
        // For a 100x200 view with 100x120 on screen, 12000*100 >= 20000*50, so it counts as
        // visible. With 100x90 on screen, 9000*100 falls short.
        return visibleArea * 100 >= viewArea * 50;
    }

    public void stop() {
        // Stops future ticks. A check already posted to the view is removed next.
        if (scheduler != null && !scheduler.isTerminated()) {
            scheduler.shutdownNow();
        }

        View view = (View) viewRef.get();
        if (view != null) {
            view.removeCallbacks(pollTask);
        }

        // Makes any check still queued return early.
        listeners = null;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isViewable);
    }
}
