package org.tellevo.ads.common.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Callback whose body must be a JSON object; any other body ends in onError.
 */
public abstract class JsonCallback implements Callback {

    public abstract void onSuccess(JSONObject jsonObject);

    @Override
    public final void onSuccess(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            onError("Response is not JSON: " + e.getMessage());
            return;
        }
        onSuccess(json);
    }
}
