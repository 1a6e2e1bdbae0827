package org.tellevo.ads.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: the main looper, a pool for work, a pool for ad requests and one serial
 * thread for the event queue.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService workExecutor = Executors.newCachedThreadPool(r -> newThread(r, "ads-work"));

    private final ExecutorService requestExecutor = Executors.newCachedThreadPool(r -> newThread(r, "ads-request"));

    private final ScheduledExecutorService eventExecutor = Executors.newSingleThreadScheduledExecutor(r -> newThread(r, "ads-event"));

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    private static Thread newThread(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Always posts, also when called on the main thread.
     */
    public void runMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runWorkThread(Runnable runnable) {
        workExecutor.execute(runnable);
    }

    public void runRequestThread(Runnable runnable) {
        requestExecutor.execute(runnable);
    }

    /**
     * Event tasks run one at a time, in order, on one thread.
     */
    public void runEventTask(Runnable runnable) {
        eventExecutor.execute(runnable);
    }

    public void runEventScheduleTask(Runnable runnable, long delayMillis) {
        eventExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
