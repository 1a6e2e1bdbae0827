// Stand-in for the TradPlus SDK's TPInitMediation (not the real SDK).
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of a network's init manager. Initialization runs once per key (app id); callbacks that
 * arrive while it runs wait and are all told the one result.
 */
public abstract class TPInitMediation {

    private final Set<String> mInited = new HashSet<>();
    private final Map<String, List<InitCallback>> mPending = new HashMap<>();

    public abstract void initSDK(Context context, Map<String, Object> localMap, Map<String, String> serverMap, InitCallback callback);

    public abstract void suportGDPR(Context context, Map<String, Object> localMap);

    public abstract String getNetworkVersionName();

    public abstract String getNetworkVersionCode();

    public synchronized boolean isInited(String key) {
        return mInited.contains(key);
    }

    /**
     * Registers the callback for the key's result.
     *
     * @return true when an initialization for the key is already running
     */
    public synchronized boolean hasInit(String key, InitCallback callback) {
        List<InitCallback> callbacks = mPending.get(key);
        boolean running = callbacks != null && !callbacks.isEmpty();
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mPending.put(key, callbacks);
        }
        callbacks.add(callback);
        return running;
    }

    public void sendResult(String key, boolean success) {
        sendResult(key, success, "", "");
    }

    /**
     * Delivers the result to every callback waiting on the key, once.
     */
    public void sendResult(String key, boolean success, String code, String msg) {
        List<InitCallback> callbacks;
        synchronized (this) {
            if (success) {
                mInited.add(key);
            }
            callbacks = mPending.remove(key);
        }
        if (callbacks == null) {
            return;
        }
        for (InitCallback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed(code, msg);
            }
        }
    }

    /**
     * The user's GDPR consent the app handed to the host under the local key "GDPR" (a Boolean),
     * or null when none was given.
     */
    public Boolean updateUserConsent(Map<String, Object> localMap) {
        Object consent = localMap == null ? null : localMap.get("GDPR");
        return consent instanceof Boolean ? (Boolean) consent : null;
    }

    public interface InitCallback {

        void onSuccess();

        void onFailed(String code, String msg);
    }
}
