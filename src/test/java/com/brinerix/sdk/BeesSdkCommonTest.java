/*
 * Robolectric tests of the public SDK entry points. Before each test the SDK is reset and a local
 * AdsServer is started, and the server is stopped afterwards. The tests cover initialization and
 * repeat calls, settings made before and after start, privacy flags that reach Google's request
 * configuration and the device service, app-id failures, config getters with no config loaded, and
 * url building under a non-ASCII-digit locale.
 */
package com.brinerix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.network.Url;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.CommonTestSupport;
import org.tellevo.ads.core.CommonTestSupport.InitListener;
import org.tellevo.ads.core.internal.AdsConfigService;
import org.tellevo.ads.server.AdsServer;

import java.util.Locale;

/**
 * SDK start, settings and privacy, as an app uses them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BeesSdkCommonTest {

    /**
     * The Robolectric application context shared by every call in a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdsServer server;

    @Before
    public void setUp() throws Exception {
        CommonTestSupport.resetSdk();
        server = AdsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeFetchesTheConfigAndTellsTheListener() throws Exception {
        BeesSdk sdk = BeesSdk.getInstance(context, "brx10001");
        // A new instance reports not initialized until the server's config has been fetched.
        assertFalse(sdk.isInitialized());
        InitListener listener = new InitListener();
        sdk.initialize(listener);

        assertEquals("success", listener.await());
        assertTrue(sdk.isInitialized());
        assertEquals("brx10001", AdsSdk.getInstance(context).getAppId());
        // the stand-in's advertising id does not limit ad tracking
        IDeviceInfoService device = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        // The id is read before the tracking flag is checked; its value itself is not asserted.
        device.getGoogleAdId();
        assertTrue(device.isGoogleAdTrackingEnabled());
        // a later call is answered at once
        InitListener again = new InitListener();
        // A repeat call on the same started instance still reaches the new listener with success.
        sdk.initialize(again);
        assertEquals("success", again.await());
    }

    @Test
    public void settingsBeforeAndAfterInitialization() throws Exception {
        BeesSdk sdk = BeesSdk.getInstance(context, "brx10001");
        // Set before initialize, to check that they survive into AdsSdk's settings once the start
        // finishes.
        sdk.setMuted(true);
        sdk.setLoggingEnabled(true);
        sdk.initialize(new InitListener());
        CommonTestSupport.waitFor(sdk::isInitialized, 15000);
        assertTrue(AdsSdk.getInstance(context).getSettings().isMuted());
        assertTrue(AdsSdk.getInstance(context).getSettings().isLoggingEnabled());

        sdk.setMuted(false);
        assertFalse(AdsSdk.getInstance(context).getSettings().isMuted());

        // the debugger makes this device a Google test device and stops event sending
        IDeviceInfoService device = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        // The expected test device id is the upper-cased MD5 of the device id.
        String testDevice = StringUtils.encryptMD5(device.getDeviceId()).toUpperCase();
        sdk.setDebuggerEnabled(true);
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().contains(testDevice));
        ModuleManager.getInstance().getService(IEventService.class)
                .addEvent(AdsEvent.buildAdClickEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "brx-debugger"));
        // The 500 ms pause gives event sending time to run, so the absence of the event means
        // something.
        Thread.sleep(500);
        assertFalse(server.getEvents().toString().contains("brx-debugger"));

        sdk.setDebuggerEnabled(false);
        assertFalse(MobileAds.getRequestConfiguration().getTestDeviceIds().contains(testDevice));
    }

    @Test
    public void privacyFlagsSetBeforeInitReachGoogleAndHideDeviceIds() throws Exception {
        // The flags are set before the SDK exists, to check that they are applied during the
        // start.
        BeesPrivacySettings.setIsAgeRestrictedUser(context, true);
        BeesPrivacySettings.setMaxAdContentRating(context, "T");
        BeesPrivacySettings.setHasUserConsent(context, false);
        BeesSdk sdk = BeesSdk.getInstance(context, "brx10001");
        sdk.initialize(new InitListener());
        CommonTestSupport.waitFor(sdk::isInitialized, 15000);
        // A short pause before Google's request configuration is read.
        Thread.sleep(300);

        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, configuration.getTagForUnderAgeOfConsent());
        assertEquals("T", configuration.getMaxAdContentRating());
        IDeviceInfoService device = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        // With these flags the device service returns masked ids in place of the real ones.
        assertEquals("0000000000000000", device.getDeviceId());
        assertEquals("00000000-0000-0000-0000-000000000000", device.getGoogleAdId());

        BeesPrivacySettings.setIsAgeRestrictedUser(context, false);
        BeesPrivacySettings.setHasUserConsent(context, true);
        // Do-not-sell on its own keeps the id masked after the age and consent flags are relaxed;
        // clearing it brings back a real id.
        BeesPrivacySettings.setDoNotSell(context, true);
        assertEquals("0000000000000000", device.getDeviceId());
        BeesPrivacySettings.setDoNotSell(context, false);
        assertFalse("0000000000000000".equals(device.getDeviceId()));
    }

    @Test
    public void appIdErrors() throws Exception {
        try {
            // A blank app id is rejected by getInstance itself, before any start.
            BeesSdk.getInstance(context, " ");
            throw new AssertionError("a blank app id must throw");
        } catch (IllegalArgumentException expected) {
        }

        // This id passes getInstance but the start fails, and the error is compared by code.
        BeesSdk sdk = BeesSdk.getInstance(context, "brx1");
        InitListener first = new InitListener();
        sdk.initialize(first);
        assertEquals("failed", first.await());
        assertEquals(AdsError.createAppIdInvalidError().getErrorCode(), first.error.getErrorCode());
        assertFalse(sdk.isInitialized());
        // a failed start does not block the next one
        InitListener second = new InitListener();
        // The same instance runs a second start and fails again, so the first failure is not
        // cached as a block.
        sdk.initialize(second);
        assertEquals("failed", second.await());

        // an app id the server does not know
        CommonTestSupport.resetSdk();
        // Reset so that getInstance accepts a new app id; the server's message names the unknown
        // id.
        InitListener unknown = new InitListener();
        BeesSdk.getInstance(context, "zzz99999").initialize(unknown);
        assertEquals("failed", unknown.await());
        assertTrue(unknown.error.getErrorMessage().contains("unknown app id"));
    }

    @Test
    public void configGettersBeforeAnyConfig() {
        // A new service with no config gives null, 0 or empty strings rather than throwing.
        AdsConfigService service = new AdsConfigService();
        assertNull(service.getAdsFormat("brx-interstitial"));
        assertEquals(0, service.getAdCountdownTime(AdsFormat.INTERSTITIAL));
        assertEquals("", service.getSiteDomain(AdsFormat.INTERSTITIAL));
        assertEquals("", service.getSiteDomain(AdsFormat.INTERSTITIAL_H5));
        assertEquals("", service.getAdOrderId());
        assertEquals("", service.getAdUnitInfo(AdsFormat.INTERSTITIAL, "brx-interstitial"));
    }

    @Test
    public void urlKeepsAsciiPortDigitsAndEncodedQueryValues() {
        Locale locale = Locale.getDefault();
        // Under Persian, default number formatting uses non-ASCII digits, so formatting the port
        // through the locale or re-encoding the query would change the string.
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals("http://ads.example:8080/app/init?q=a%26b%3Dc&app_id=brx10001",
                    Url.builder("http://ads.example:8080/app/init?q=a%26b%3Dc&app_id=brx10001").build().toString());
        } finally {
            // Restored in finally so that later tests run under the original locale.
            Locale.setDefault(locale);
        }
    }
}
