/*
 * Each test clears the SDK singletons, starts a local AdsServer, initializes BeesSdk for app
 * "brx10001" and waits for success. Only then does it fetch the IEventService from ModuleManager.
 * Results are read back from what the server received, by polling server.getEvents() through
 * awaitEvent. The queue test redirects sending with the HttpRequestService.SERVER_URL_PROPERTY
 * system property and reads the pending queue through FileCacheService.
 */
package org.tellevo.ads.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinerix.sdk.BeesSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.core.CommonTestSupport.InitListener;
import org.tellevo.ads.server.AdsServer;

import java.util.List;

/**
 * Event reporting: events reach the server with app and device data, wait in the queue while the
 * server fails, and uncaught exceptions become crash events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventServiceCommonTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AdsServer server;
    private IEventService events;

    @Before
    public void setUp() throws Exception {
        // Without the reset, getInstance would return the instance built in an earlier test
        // instead of one made with this test's context.
        CommonTestSupport.resetSdk();
        server = AdsServer.start();
        InitListener listener = new InitListener();
        BeesSdk.getInstance(context, "brx10001").initialize(listener);
        // await polls for up to 15 s and returns null if nothing was heard, which fails this
        // assert.
        assertEquals("success", listener.await());
        events = ModuleManager.getInstance().getService(IEventService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 s and stops at the first event whose name and unit id both match. The
     * one-element array lets the lambda hand that event out, and the method returns null on
     * timeout.
     */
    private JSONObject awaitEvent(String name, String adUnitId) throws Exception {
        JSONObject[] found = new JSONObject[1];
        CommonTestSupport.waitFor(() -> {
            for (JSONObject event : server.getEvents()) {
                if (name.equals(event.optString("event_name")) && adUnitId.equals(event.optString("adunit_id"))) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    @Test
    public void eventIsFilledAndSent() throws Exception {
        events.addEvent(AdsEvent.buildAdClickEvent(AdsChannel.SITE, AdsFormat.INTERSTITIAL, "brx-interstitial"));

        JSONObject event = awaitEvent("click", "brx-interstitial");
        // buildAdClickEvent received only channel, format and unit id. The asserts from here on
        // check fields beyond those three: app id, SDK version, price, currency, a 16-character
        // device id and the extra block.
        assertEquals("brx10001", event.getString("app_id"));
        assertEquals("2.0.5", event.getString("sdk_version"));
        assertEquals(1.2, event.getDouble("price"), 0.001);
        assertEquals("USD", event.getString("currency"));
        assertEquals(16, event.getString("device_id").length());
        JSONObject extra = event.getJSONObject("extra");
        assertEquals("Interstitial", extra.getString("format"));
        // AdsChannel.SITE is reported as "h5", and AdsFormat.INTERSTITIAL as "Interstitial".
        assertEquals("h5", extra.getString("channel_name"));
        assertEquals("channel", extra.getString("source"));
        assertEquals(context.getPackageName(), extra.getString("app_bundle"));
    }

    @Test
    public void eventWaitsWhileTheServerFails() throws Exception {
        // Starting and at once stopping a server gives a base URL nothing listens on, so every
        // send to it fails.
        AdsServer down = AdsServer.start();
        down.stop();
        System.setProperty(HttpRequestService.SERVER_URL_PROPERTY, down.getBaseUrl());
        events.addEvent(AdsEvent.buildAdImpressionEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "brx-queued"));
        // The one-second pause gives the send time to be tried and fail before the queue file is
        // read.
        Thread.sleep(1000);
        // kept in the queue file meanwhile
        List<?> queue = new FileCacheService() {{ initialize(context); }}.readObject("WgtAdsEventQueue", "AdsEventQueue", List.class);
        assertTrue(String.valueOf(queue).contains("brx-queued"));

        // Pointing the property back at the live server lets the queued event go out, and
        // awaitEvent finds it within 10 s.
        System.setProperty(HttpRequestService.SERVER_URL_PROPERTY, server.getBaseUrl());
        assertTrue(awaitEvent("impression", "brx-queued") != null);
    }

    @Test
    public void uncaughtExceptionBecomesACrashEvent() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Initialization is expected to have installed CrashHandler as the default handler.
        assertTrue(handler instanceof CrashHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("common-area crash");
        });
        thread.start();
        // join returns only after the thread has died, which is after the uncaught exception has
        // reached the handler.
        thread.join();

        assertTrue(CommonTestSupport.waitFor(() -> server.getEvents().toString().contains("common-area crash"), 10000));
    }
}
