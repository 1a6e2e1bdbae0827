/*
 * Holds native ad data strings under generated ids for a limited time in a process-wide singleton.
 * save stores the data, derives a lifetime from its JSON, and schedules a main-thread task that
 * calls any registered timeout listener and then drops the data. takeAdData removes the entry, so
 * each id yields its data at most once. A listener must be registered before the delay ends to be
 * called.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;

public class NativeIdCache {

    private static final NativeIdCache INSTANCE = new NativeIdCache();
    /**
     * All three maps are keyed by the generated id.
     */
    private final Map adData;
    private final HashMap timeouts;
    private final HashMap timeoutListeners;

    private NativeIdCache() {
        this.adData = new HashMap();
        this.timeouts = new HashMap();
        this.timeoutListeners = new HashMap();
    }

    public static NativeIdCache getInstance() {
        return INSTANCE;
    }

    private long getTimeout(String id) {
        if (timeouts.containsKey(id)) {
            Long timeout = (Long) timeouts.get(id);
            if (timeout != null) {
                return timeout;
            }
        }
        // A 30000 ms default applies when no timeout was stored for the id.
        return 30000L;
    }

    public String save(String data) {
        if (StringUtils.isNotBlank(data)) {
            // A random UUID with a fixed prefix, so each save gets a new id.
            String id = "wgt_" + UUID.randomUUID().toString();
            adData.put(id, data);

            AdsLog.iTag("cache", "native save id: " + id);

            // This must run before scheduling, because getTimeout below reads the value stored
            // here.
            storeTimeout(id, data);
            TaskManager.getInstance().runMainThreadDelayed(() -> {
                if (timeoutListeners.containsKey(id)) {
                    TimeoutListener listener = (TimeoutListener) timeoutListeners.remove(id);
                    if (listener != null) {
                        AdsLog.iTag("cache", "native id: %s, timeout listener was called", id);
                        listener.onTimeout();
                    }
                }

                // The data is removed even when takeAdData already took it.
                adData.remove(id);
            }, this.getTimeout(id));

            return id;
        }
        // Blank or null data yields null, and nothing is scheduled.
        return null;
    }

    private void storeTimeout(String id, String json) {
        // "expiry": 45 gives 45000 ms. Data without a positive "expiry", or unparsable data, gets
        // 30000 ms.
        long timeout = 30000;
        try {
            JSONObject jsonObject = new JSONObject(json);
            long seconds = jsonObject.optLong("expiry");
            if (seconds > 0L) {
                timeout = seconds * 1000;
            }
        } catch (JSONException e) {
            timeout = 30000;
        }

        AdsLog.iTag("cache", "native id: %s, get timeoutTime: %d", id, timeout);
        timeouts.put(id, timeout);
    }

    public String takeAdData(String id) {
        // Returns null once the id has expired or its data was already taken.
        return (String) adData.remove(id);
    }

    public void setTimeoutListener(String id, TimeoutListener listener) {
        AdsLog.iTag("cache", "native id: %s, register timeout listener", id);
        timeoutListeners.put(id, listener);
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
