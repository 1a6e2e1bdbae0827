package org.tellevo.ads.core.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;

/**
 * Turns an uncaught exception into a crash event, waits briefly until the event queue is saved,
 * then hands the exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final IEventService eventService;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(IEventService eventService) {
        this.eventService = eventService;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second SDK start does not chain a handler to itself.
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            eventService.addEvent(AdsEvent.buildCrashEvent(AdsUtils.getCrashInfo(throwable)));
            CountDownLatch saved = new CountDownLatch(1);
            TaskManager.getInstance().runEventTask(saved::countDown);
            saved.await(2, TimeUnit.SECONDS);
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
