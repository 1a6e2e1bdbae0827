/*
 * Retries tracker URLs for impressions and clicks on a background Timer until each succeeds or has
 * failed three times. Adding a URL queues an item and starts the timer. The timer ticks at once
 * and then every 10 s, sends the queued items through IRequestService while the network is up, and
 * stops when the list is empty or the context has been collected. Failed items return to the list
 * with a higher count, and a success fires the waiting impression or click callback once.
 */
package org.tellevo.ads.core.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IRequestService;

public class TrackerRetryManager {
    /**
     * Looked up once at construction. When it is null, queued items are removed on a tick but
     * never sent.
     */
    private final IRequestService requestService = ModuleManager.getInstance().getService(IRequestService.class);
    private static TrackerRetryManager instance;
    /**
     * Non-null while a schedule runs; startTimer does nothing while it is set.
     */
    private Timer timer;
    private ImpressionTracker.TrackingCompletionCallback impressionCallback;
    private ClickTracker.CompletionListener clickCallback;
    /**
     * Fixed at construction. Without the permission, the network is assumed to be up.
     */
    private final boolean hasNetworkStatePermission;
    /**
     * Changed from the adding threads, the timer thread and the request callbacks. The timer is
     * started and stopped only under this manager's lock.
     */
    private final List<TrackerRetryItem> pendingTrackers = Collections.synchronizedList(new ArrayList<>());

    private TrackerRetryManager() {
        // Defaults to true when the config service or its context is missing, so connectivity is
        // then queried through ConnectivityManager.
        boolean hasPermission = true;
        // 检查是否有网络状态权限
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (configService != null && configService.getContext() != null) {
            Context context = configService.getContext();
            int result = context.getPackageManager().checkPermission(
                    Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
            hasPermission = (result == PackageManager.PERMISSION_GRANTED);
        }
        this.hasNetworkStatePermission = hasPermission;
    }

    public static TrackerRetryManager getInstance() {
        if (instance == null) {
            instance = new TrackerRetryManager();
        }
        return instance;
    }

    /**
     * Only the first call while stopped schedules a run. The context is held weakly, so the
     * pending retries don't keep it alive, and the run ends once it is collected.
     */
    private void startTimer(Context ctx) {
        if (timer != null) {
            return;
        }
        WeakReference<Context> contextRef = new WeakReference<>(ctx);
        timer = new Timer();
        // A delay of 0 and a period of 10000 ms: the first tick runs at once, then one every 10 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Context context = contextRef.get();
                // The checks run under the manager's lock, so a stop can't interleave with an add
                // that expects the timer to be running.
                synchronized (TrackerRetryManager.this) {
                    if (context == null) {
                        stopTimer();
                        return;
                    }

                    if (pendingTrackers.isEmpty()) {
                        stopTimer();
                        return;
                    }
                }

                // Requests are asynchronous. A failed item is re-queued from its callback and
                // picked up by this loop or a later tick; the timer starts again if it stopped on
                // the empty list meanwhile.
                while (!pendingTrackers.isEmpty() && isNetworkConnected(context)) {
                    TrackerRetryItem retryItem = pendingTrackers.remove(0);
                    // An item already tried three times is removed here and dropped.
                    if (retryItem.retryCount < 3 && requestService != null) {
                        requestService.request(retryItem.url, new IRequestService.RequestListener<String>() {
                            @Override
                            public void onFailed(String reason) {
                                AdsLog.iTag("NetworkManager", "Tracker onFailed: %s", retryItem.url);
                                AdsLog.iTag("NetworkManager", "Tracker onFailed reason: " + " %s", reason);
                                // The count rises only on failure, so an item gets at most three
                                // sends: it fails at 0, 1 and 2, and at 3 it is dropped.
                                retryItem.retryCount++;
                                synchronized (TrackerRetryManager.this) {
                                    pendingTrackers.add(retryItem);
                                    startTimer(context);
                                }
                            }

                            @Override
                            public void onSuccess(String s) {
                                handleSuccess(s);
                            }

                            public void handleSuccess(String s) {
                                // There is one impression slot and one click slot. The first
                                // success of an impression URL fires and clears the impression
                                // one, that of a click URL the click one, and a newer add replaces
                                // a callback still waiting.
                                if (impressionCallback != null && retryItem.impression) {
                                    AdsLog.iTag("NetworkManager", "Impression Tracker Success: %s", retryItem.url);
                                    impressionCallback.onCompleted();
                                    impressionCallback = null;
                                }
                                if (clickCallback != null && !retryItem.impression) {
                                    AdsLog.iTag("NetworkManager", "Click Tracker Success: %s", retryItem.url);
                                    clickCallback.onCompleted();
                                    clickCallback = null;
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 10000L);
    }

    /**
     * Also called from the timer's own task. Timer.cancel from within a task lets the running
     * execution finish and stops later ones.
     */
    private void stopTimer() {
        AdsLog.iTag("NetworkManager", "stopTimer");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Without ACCESS_NETWORK_STATE, connectivity can't be queried, so it is reported as connected
     * and sends proceed.
     */
    private boolean isNetworkConnected(Context context) {
        if (!hasNetworkStatePermission) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Replaces any impression callback still waiting, so only the latest one fires. The item is
     * marked as an impression so its success reaches that slot.
     */
    public synchronized void addImpressionUrl(Context context, String url, ImpressionTracker.TrackingCompletionCallback callback) {
        AdsLog.iTag("NetworkManager", "Adding Impression URL for Network Retry");
        this.impressionCallback = callback;
        TrackerRetryItem item = new TrackerRetryItem(url);
        item.impression = true;
        pendingTrackers.add(item);
        startTimer(context);
    }

    /**
     * Items default to click, so a success for this URL fires clickCallback.
     */
    public synchronized void addClickUrl(Context context, String url, ClickTracker.CompletionListener callback) {
        AdsLog.iTag("NetworkManager", "Adding Click URL for Network Retry");
        this.clickCallback = callback;
        pendingTrackers.add(new TrackerRetryItem(url));
        startTimer(context);
    }

    /**
     * retryCount counts failed sends, and impression picks which callback slot a success fires.
     */
    static class TrackerRetryItem {
        String url;
        int retryCount;
        boolean impression;

        TrackerRetryItem(String url) {
            this.url = url;
            this.retryCount = 0;
        }
    }
}
