/*
 * Gets the SDK instance and turns logging on only when the example.log system property is "true".
 * It prints the app id, starts initialization, pumps the main looper for up to 20 s until either
 * listener method fills heard, and then prints the outcome.
 */
package com.brinerix.example;

import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.listener.OnSdkInitializationListener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Starts the SDK with the app id from the manifest and prints what the listener hears.
 */
public class ExampleInitialize implements ExampleRun.Step {

    @Override
    public void run(ExampleActivity activity) {
        final String[] heard = new String[1];
        BeesSdk sdk = BeesSdk.getInstance(activity);
        sdk.setLoggingEnabled(Boolean.getBoolean("example.log"));
        ExampleRun.print("initialize: app id %s", sdk.getAppId());
        sdk.initialize(new OnSdkInitializationListener() {
            @Override
            public void onInitializeSuccess() {
                heard[0] = "onInitializeSuccess";
            }

            @Override
            public void onInitializeFailed(AdsError error) {
                heard[0] = "onInitializeFailed: " + error;
            }
        });
        ExampleRun.waitFor(() -> heard[0] != null, 20000);
        // If neither callback arrived, heard[0] is still null and prints as "null"; isInitialized
        // is read after the wait.
        ExampleRun.print("initialize: listener heard %s; isInitialized=%s", heard[0], sdk.isInitialized());
    }
}
