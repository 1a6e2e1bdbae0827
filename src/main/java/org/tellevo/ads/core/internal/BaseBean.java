/*
 * Base for serializable beans, with a helper that writes a JSON field only when both name and
 * value are non-null.
 */
package org.tellevo.ads.core.internal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base JavaBean
 */
public abstract class BaseBean implements Serializable {

    protected void putOptional(JSONObject target, String name, Object value) throws JSONException {
        target.putOpt(name, value);
    }
}
