/*
 * Sends pre-bid requests to the /app/rtb endpoint. initialize fetches the request service and sets
 * up the processor chain. prebid checks the ad unit id, then on a worker thread builds a
 * BidRequest, passing its builder through each processor, and posts its JSON. The listener
 * receives the response.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

/**
 * 通过 /app/rtb 接口发起预竞价请求。
 */
public class RtbPrebidService implements IPrebidService {

    private IRequestService requestService;

    /**
     * Fill the app and privacy parts of each bid request, in order.
     */
    private final List<BidProcessor> processors = new ArrayList<>();

    @Override
    public void initialize(Context context) {
        // prebid depends on this call: until requestService is set, prebid returns without calling
        // the listener.
        requestService = ModuleManager.getInstance().getService(IRequestService.class);
        // Processors run in list order, so app information is filled before the privacy processor
        // runs.
        processors.add(new AppInfoFiller(ModuleManager.getInstance().getService(IDeviceInfoService.class), ModuleManager.getInstance().getService(IConfigService.class)));
        processors.add(new PrivacyRequestProcessor());
    }

    @Override
    public void prebid(String adUnitId, AdsFormat format, int width, int height, Map<String, Object> extMap, IRequestService.RequestListener<JSONObject> listener) {
        if (TextUtils.isEmpty(adUnitId)) {
            // An empty or null id fails at once with no network call. In-stream formats report an
            // ad tag URL error; all other formats report an ad unit id error.
            if (format == AdsFormat.IN_STREAM) {
                listener.onFailed(AdsError.createAdTagUrlError().getErrorMessage());
            } else {
                listener.onFailed(AdsError.createAdUnitIdError().getErrorMessage());
            }
            return;
        }
        if (requestService == null) {
            return;
        }
        TaskManager.getInstance().runWorkThread(() -> {
            BidRequest bidRequest = buildBidRequest(adUnitId, format.getType(), width, height, extMap);
            requestService.request("/app/rtb", bidRequest.toJson(), listener);
        });
    }

    private BidRequest buildBidRequest(String adUnitId, int adType, int width, int height, Map extMap) {
        BidRequestBuilder builder = new BidRequestBuilder(adType, adUnitId, width, height);
        // The caller's extension entries are merged into the builder before any processor runs.
        builder.getExtension().putAll(extMap);
        for (BidProcessor processor : processors) {
            processor.process(builder);
        }
        return new BidRequest(builder);
    }
}
