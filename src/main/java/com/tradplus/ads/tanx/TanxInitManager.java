/*
 * Runs Tanx SDK initialization for the TradPlus adapters as a process-wide singleton. Before any
 * init starts, initSDK checks for a usable server map and for an app id that is already
 * initialized or already being initialized. Otherwise it calls TanxSdk.init and reports the
 * outcome per app id through the base class's sendResult, with Tanx's numeric code turned into a
 * string.
 */
package com.tradplus.ads.tanx;

import android.content.Context;
import android.util.Log;

import com.alimm.tanx.core.SdkConstant;
import com.alimm.tanx.ui.TanxSdk;
import com.tradplus.ads.base.adapter.TPInitMediation;

import java.util.Map;

/**
 * Initializes the Tanx SDK once per app id ("appId" in the server extras) and answers every
 * callback that waited on it.
 */
public class TanxInitManager extends TPInitMediation {

    private static final String TAG = "TaxInitManager";

    /**
     * Created lazily. getInstance is synchronized so that concurrent first calls share one
     * instance.
     */
    private static TanxInitManager sInstance;

    public static synchronized TanxInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new TanxInitManager();
        }
        return sInstance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> localMap, Map<String, String> serverMap, InitCallback callback) {
        // A null or empty map fails at once with an empty code, before the app id is read.
        if (serverMap == null || serverMap.size() <= 0) {
            callback.onFailed("", "tpParams.size() <= 0");
            return;
        }
        // A missing key gives null, which is passed on as the app id.
        final String appId = serverMap.get("appId");
        if (isInited(appId)) {
            callback.onSuccess();
            return;
        }
        // When this reports true, the call returns without starting a second TanxSdk.init.
        if (hasInit(appId, callback)) {
            return;
        }
        TanxSdk.init(context, appId, new TanxSdk.InitListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                sendResult(appId, true);
            }

            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "onError: " + code + ", " + msg);
                // For example, error code 1001 is reported as the string "1001" together with
                // Tanx's message.
                sendResult(appId, false, code + "", msg);
            }
        });
    }

    /**
     * The Tanx SDK takes no privacy flags from the host.
     */
    @Override
    public void suportGDPR(Context context, Map<String, Object> localMap) {
    }

    @Override
    public String getNetworkVersionName() {
        return "Tanx";
    }

    @Override
    public String getNetworkVersionCode() {
        return SdkConstant.getSdkVersion();
    }
}
