package com.brinerix.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.server.AdsServer;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The example app, run under Robolectric by `mvn -q test -Pexample`: starts the SDK's server
 * stand-in, opens ExampleActivity and runs the steps below, each printing what the app hears.
 * With -Dexample.log=true the SDK's log is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * One part of the example, e.g. one ad format.
     */
    public interface Step {
        void run(ExampleActivity activity) throws Exception;
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("example.log")) {
            ShadowLog.stream = System.out;
        }
        AdsServer server = AdsServer.start();
        print("server stand-in at %s", server.getBaseUrl());
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            new ExampleInitialize().run(activity);
            // one line per format below
            new FullscreenExample().run(activity);
            new SiteExample().run(activity);
            new BannerNativeExample().run(activity);
            new MediaExample().run(activity);
            new TanxExample().run(activity);
            new TradPlusExample().run(activity);
            new ZeusExample().run(activity);
        } finally {
            print("server received %d events, %d tracker hits", server.getEvents().size(), server.getTrackers().size());
            server.stop();
        }
    }

    public static void print(String format, Object... args) {
        System.out.println("[example] " + String.format(Locale.US, format, args));
    }

    /**
     * Runs the main looper until done is true or timeoutMs has passed; returns done.
     */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
