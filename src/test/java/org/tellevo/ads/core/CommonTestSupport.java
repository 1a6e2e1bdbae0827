package org.tellevo.ads.core;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.listener.OnSdkInitializationListener;

import org.robolectric.shadows.ShadowLooper;
import org.tellevo.ads.common.error.AdsError;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the common-area tests: a fresh SDK per test, waiting on the main looper, and a
 * listener that records what it hears.
 */
public final class CommonTestSupport {

    private CommonTestSupport() {
    }

    /**
     * Forgets the SDK singletons, so the next getInstance starts over with the test's context.
     */
    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{BeesSdk.class, AdsSdk.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static class InitListener implements OnSdkInitializationListener {
        public volatile String heard;
        public volatile AdsError error;

        @Override
        public void onInitializeSuccess() {
            heard = "success";
        }

        @Override
        public void onInitializeFailed(AdsError error) {
            this.error = error;
            heard = "failed";
        }

        public String await() throws InterruptedException {
            waitFor(() -> heard != null, 15000);
            return heard;
        }
    }
}
