/*
 * Shared singleton that starts the ad SDK for an appId after applying the privacy settings from
 * localMap. initSDK answers at once when the inherited isInited reports the appId done, and
 * returns early when the inherited hasInit returns true for the appId and callback. Otherwise it
 * applies privacy settings, creates the SDK instance for the appId and initializes it. The outcome
 * goes through the inherited sendResult under the appId captured for this call, not through the
 * callback directly.
 */
package com.tradplus.ads.brinerix;

import android.content.Context;
import android.util.Log;

import com.brinerix.sdk.BeesPrivacySettings;
import com.brinerix.sdk.BeesSdk;
import com.brinerix.sdk.listener.OnSdkInitializationListener;
import com.tradplus.ads.base.adapter.TPInitMediation;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;

public class BrinerixInitManager extends TPInitMediation {

    private static final String TAG = "BrinerixInitManager";

    private static BrinerixInitManager sInstance;
    private String appId;
    private String name;


    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized BrinerixInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new BrinerixInitManager();
        }
        return sInstance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> localMap, Map<String, String> serverMap, InitCallback callback) {
        if (serverMap != null && serverMap.size() > 0) {
            // appId and name live on the shared singleton and are replaced on every call, so this
            // call's result is sent under its own copy of the appId.
            appId = serverMap.get("appId");
            name = serverMap.get("name");
            final String initAppId = appId;

            // An appId that is already initialized succeeds immediately without touching the SDK
            // again.
            if (isInited(appId)) {
                callback.onSuccess();
                return;
            }
            if (hasInit(appId, callback)) {
                return;
            }
            // Privacy flags are set before the SDK instance is created and initialized.
            suportGDPR(context, localMap);
            BeesSdk beesSdk = BeesSdk.getInstance(context, appId);
            beesSdk.initialize(new OnSdkInitializationListener() {
                @Override
                public void onInitializeSuccess() {
                    sendResult(initAppId, true);
                }

                @Override
                public void onInitializeFailed(AdsError adsError) {
                    if (adsError == null) {
                        // A missing error object is reported with an empty code and message.
                        sendResult(initAppId, false, "", "");
                    } else {
                        sendResult(initAppId, false, adsError.getErrorCode() + "", adsError.getErrorMessage());
                    }
                }
            });
        } else {
            // Without server parameters there is no appId, so the caller's callback fails
            // directly.
            callback.onFailed("","tpParams.size() <= 0");
        }
    }

    @Override
    public void suportGDPR(Context context, Map<String, Object> localMap) {
        Boolean gdpr = updateUserConsent(localMap);
        // Consent is applied only when updateUserConsent yields a value. Null leaves the SDK's
        // consent setting unchanged.
        if(gdpr != null) {
            BeesPrivacySettings.setHasUserConsent(context, gdpr);
        }

        if (localMap.containsKey("CCPA")) {
            boolean ccpa = (Boolean) localMap.get("CCPA");
            Log.i("privacylaws", "ccpa: " + ccpa);
            // The CCPA flag is passed negated, so CCPA true calls setDoNotSell(false) and CCPA
            // false calls setDoNotSell(true).
            BeesPrivacySettings.setDoNotSell(context,!ccpa);
        }

        if (localMap.containsKey("COPPA")) {
            boolean coppa = (Boolean) localMap.get("COPPA");
            Log.i("privacylaws", "coppa: " + coppa);
            // Unlike CCPA, the COPPA flag is passed unchanged as the age-restriction setting.
            BeesPrivacySettings.setIsAgeRestrictedUser(context,coppa);
        }

        if(localMap.containsKey("max_ad_content_rating")) {
            String maxAdContentRating = (String) localMap.get("max_ad_content_rating");
            Log.i("privacylaws","maxAdContentRating: "+maxAdContentRating);
            BeesPrivacySettings.setMaxAdContentRating(context, maxAdContentRating);
        }
    }


    @Override
    public String getNetworkVersionName() {
        // Returns the name from the most recent initSDK call that had server parameters, and null
        // before any such call.
        return name;
    }

    @Override
    public String getNetworkVersionCode() {
        return "2.0.5";
    }
}
