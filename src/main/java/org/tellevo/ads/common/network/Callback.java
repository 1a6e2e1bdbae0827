package org.tellevo.ads.common.network;

/**
 * Result of an HttpClient request, called on a background thread.
 */
public interface Callback {

    void onSuccess(String body);

    void onError(String reason);
}
