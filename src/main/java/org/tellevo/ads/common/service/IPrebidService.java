/*
 * Service contract that runs a prebid for one slot, given its publisher id, format, size and extra
 * values, and delivers a JSONObject through the listener.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.spi.IService;

public interface IPrebidService extends IService {


    void prebid(String pubGid, AdsFormat adsFormat, int width, int height, Map<String, Object> extraEnvMap, IRequestService.RequestListener<JSONObject> listener);

    void initialize(Context context);
}
