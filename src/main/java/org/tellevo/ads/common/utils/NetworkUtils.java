/*
 * Reads the device's current connectivity from ConnectivityManager's active network and sorts it
 * into a NetworkType. isConnected and getNetworkType each query afresh, so two calls can disagree
 * if the network changes between them. Registering a status listener is delegated to the
 * NetworkChangedReceiver singleton.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.tellevo.ads.common.receiver.NetworkChangedReceiver;

public final class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_NO,
        NETWORK_UNKNOWN
    }

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A missing ConnectivityManager yields null network info, which callers treat as
        // disconnected and NETWORK_NO.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected reports NETWORK_NO rather than its type.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            default:
                // Any other transport, such as Bluetooth or VPN, reports NETWORK_UNKNOWN.
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    public static void registerNetworkStatusChangedListener(Context context, NetworkChangedReceiver.OnNetworkStatusChangedListener listener) {
        NetworkChangedReceiver.getInstance().register(context, listener);
    }
}
