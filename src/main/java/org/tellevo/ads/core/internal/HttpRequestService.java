/*
 * Sends the SDK's HTTP calls through HttpClient and hands each result to a RequestListener.
 * initialize must run first: it seeds the networkAvailable flag from current connectivity and
 * keeps it current through a network listener. Until then every call fails with "Network is not
 * available!" and sends nothing. The two path-based request methods go to the api server, add a
 * User-Agent from the device info service and post results to the main thread. event goes to the
 * events server, and the plain-URL request fetches any URL as text; both pass results straight
 * through.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.network.Callback;
import org.tellevo.ads.common.network.HttpClient;
import org.tellevo.ads.common.network.JsonCallback;
import org.tellevo.ads.common.receiver.NetworkChangedReceiver;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;

public class HttpRequestService implements IRequestService {

  /**
   * A JVM system property holding a base url that replaces both server urls below (for a local
   * server); unset, the urls in the code stand.
   */
  public static final String SERVER_URL_PROPERTY = "tellevo.ads.server.url";

  private IDeviceInfoService deviceInfoService;
  /**
   * Written by the network listener and read by every call. It is false until initialize runs, so
   * an uninitialized service fails every call.
   */
  private boolean networkAvailable = false;

  @Override
  public void event(String path, Map<String, Object> params, RequestListener<JSONObject> listener) {
    // Offline, the failure reaches the listener at once on the calling thread, before this method
    // returns, and no request is sent.
    if (!networkAvailable) {
      listener.onFailed("Network is not available!");
    } else {
      // The system property, when set, replaces the events base URL, and path is appended to
      // whichever base is used.
      HttpClient.post(System.getProperty(SERVER_URL_PROPERTY, "https://events.adnetwork.example"))
              .path(path)
              .param(params)
              .execute(new JsonCallback() {

                @Override
                public void onError(String reason) {
                  // Unlike the path-based request methods, results here are not moved to the main
                  // thread, so the listener runs on whatever thread HttpClient calls back on.
                  listener.onFailed(reason);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                  listener.onSuccess(jsonObject);
                }
              });
    }
  }

  @Override
  public void initialize(Context context) {
    // Seeded here so the flag is right before the listener below reports any change.
    networkAvailable = NetworkUtils.isConnected(context);
    // Looked up only once. If no IDeviceInfoService is registered at this point, requests go
    // without a User-Agent even if one is registered later.
    deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
    NetworkUtils.registerNetworkStatusChangedListener(context,
            new NetworkChangedReceiver.OnNetworkStatusChangedListener() {
      @Override
      public void onConnected(NetworkUtils.NetworkType networkType) {
        networkAvailable = true;
      }

      @Override
      public void onDisconnected() {
        networkAvailable = false;
      }
    });
  }

  @Override
  public void request(String path, String param, RequestListener<JSONObject> listener) {
    if (!networkAvailable) {
      listener.onFailed("Network is not available!");
    } else {
      // The User-Agent header is left out when no IDeviceInfoService is registered.
      String ua = deviceInfoService != null ? deviceInfoService.getUserAgent() : null;
      // POST carrying the string param, with the same base URL rule as event but against the api
      // base.
      HttpClient.post(System.getProperty(SERVER_URL_PROPERTY, "https://api.adnetwork.example"))
              .path(path)
              .addHeader("User-Agent", ua)
              .param(param)
              .execute(new JsonCallback() {

                @Override
                public void onError(String reason) {
                  // Both outcomes are posted through TaskManager to the main thread, so the
                  // listener runs there rather than on the network callback thread.
                  TaskManager.getInstance().runMainThread(() -> listener.onFailed(reason));
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                  TaskManager.getInstance().runMainThread(() -> listener.onSuccess(jsonObject));
                }
              });
    }
  }

  @Override
  public void request(String path, Map<String, Object> params, RequestListener<JSONObject> listener) {
    if (!networkAvailable) {
      listener.onFailed("Network is not available!");
    } else {
      String ua = deviceInfoService != null ? deviceInfoService.getUserAgent() : null;
      // GET variant: params become query parameters instead of a body, against the same api base.
      HttpClient.get(System.getProperty(SERVER_URL_PROPERTY, "https://api.adnetwork.example"))
              .path(path)
              .addHeader("User-Agent", ua)
              .query(params)
              .execute(new JsonCallback() {

                @Override
                public void onError(String reason) {
                  TaskManager.getInstance().runMainThread(() -> listener.onFailed(reason));
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                  TaskManager.getInstance().runMainThread(() -> listener.onSuccess(jsonObject));
                }
              });
    }
  }

  @Override
  public void request(String url, RequestListener<String> listener) {
    if (!networkAvailable) {
      listener.onFailed("Network is not available!");
    } else {
      HttpClient.get(url).execute(new Callback() {
        @Override
        public void onError(String reason) {
          listener.onFailed(reason);
        }

        @Override
        public void onSuccess(String s) {
          listener.onSuccess(s);
        }
      });
    }
  }
}
