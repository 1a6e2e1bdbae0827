package org.tellevo.ads.common.service;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.module.spi.IService;

/**
 * The SDK's requests to its API and events servers, and plain GETs of tracker urls.
 */
public interface IRequestService extends IService {

    interface RequestListener<T> {
        void onSuccess(T result);

        void onFailed(String error);
    }

    void initialize(Context context);

    /**
     * GET on the API server, params as the query.
     */
    void request(String path, Map<String, Object> params, RequestListener<JSONObject> listener);

    /**
     * POST of body on the API server.
     */
    void request(String path, String body, RequestListener<JSONObject> listener);

    /**
     * GET of an absolute url.
     */
    void request(String url, RequestListener<String> listener);

    /**
     * POST of params as JSON on the events server.
     */
    void event(String path, Map<String, Object> params, RequestListener<JSONObject> listener);
}
