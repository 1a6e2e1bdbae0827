package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the cache id a custom format ad brings back into the native ad of the bid kept under it.
 */
public final class CacheIdHelper {

    private CacheIdHelper() {
    }

    /**
     * The bid can be taken once; a taken or expired id throws, as does a bid without markup.
     */
    public static ServerNativeAd fromCacheId(String cacheId) throws JSONException {
        AdBid bid = AdBid.fromJson(new JSONObject(NativeIdCache.getInstance().takeAdData(cacheId)));
        return new ServerNativeAd(new JSONObject(bid.getMarkup()));
    }
}
