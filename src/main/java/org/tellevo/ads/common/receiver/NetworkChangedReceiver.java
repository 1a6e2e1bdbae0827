/*
 * Passes connectivity broadcasts on to registered listeners. The singleton registers itself with
 * the application context for CONNECTIVITY_ACTION the first time register is called. On each
 * broadcast it reads the current state through NetworkUtils and calls either onConnected with the
 * network type or onDisconnected on every listener.
 */
package org.tellevo.ads.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tellevo.ads.common.utils.NetworkUtils;

/**
 * Tells its listeners when the device connects or disconnects. It registers itself once, on the
 * first listener.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    public interface OnNetworkStatusChangedListener {
        void onConnected(NetworkUtils.NetworkType networkType);

        void onDisconnected();
    }

    private static final NetworkChangedReceiver instance = new NetworkChangedReceiver();

    /**
     * Copy-on-write, so onReceive can iterate while register adds a listener on another thread.
     */
    private final List<OnNetworkStatusChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Read and written only inside the synchronized register, which keeps the system registration
     * to a single one.
     */
    private boolean registered;

    public static NetworkChangedReceiver getInstance() {
        return instance;
    }

    /**
     * A listener is added at most once. A null listener is skipped but still triggers the first
     * registration. The application context is used, so the registration is not tied to the
     * caller's activity.
     */
    public synchronized void register(Context context, OnNetworkStatusChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read from ConnectivityManager at delivery, not from the intent's extras.
        boolean connected = NetworkUtils.isConnected(context);
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        for (OnNetworkStatusChangedListener listener : listeners) {
            if (connected) {
                listener.onConnected(type);
            } else {
                listener.onDisconnected();
            }
        }
    }
}
