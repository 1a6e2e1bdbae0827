/*
 * Loads one Tanx feed ad for TradPlus's native slot. loadCustomAd reads the placement, the network
 * name and the template flag from the server extras, and then waits for TanxInitManager. Only
 * after init succeeds does requestAd create a loader on the current Activity and start the
 * template or self-render load. Every failure path goes through loadFailed, which stamps the code
 * and message onto the TPError. clean destroys the loader that requestAd created.
 */
package com.tradplus.ads.tanx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alimm.tanx.core.SdkConstant;
import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.template.rendering.feed.ITanxFeedExpressAd;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.TanxSdk;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Native adapter for the Tanx SDK: loads one feed ad by placement id, a template (express) ad when
 * the server sends "is_template_rendering" = "1" and a self-render one otherwise, and hands it to
 * the host as a TanxNativeAd.
 */
public class TanxNative extends TPNativeAdapter {

    private static final String TAG = "TanxNative";
    /**
     * Created in requestAd and released by clean.
     */
    private ITanxAdLoader mITanxAdLoader;
    private String mPlacementId;
    private String mName;
    /**
     * True only for the exact string "1". A missing flag, or any other value such as "true",
     * selects the self-render path.
     */
    private boolean mIsTemplate;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a listener there is nobody to report to, so nothing is loaded.
        if (mLoadAdapterListener == null) {
            return;
        }
        if (serverExtras == null || serverExtras.size() <= 0) {
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            return;
        }
        mPlacementId = serverExtras.get("placementId");
        mName = serverExtras.get("name");
        mIsTemplate = "1".equals(serverExtras.get("is_template_rendering"));

        // The request is sent only from the init success callback, so a Tanx load never runs
        // before the SDK is initialized.
        TanxInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                requestAd();
            }

            @Override
            public void onFailed(String code, String msg) {
                loadFailed(new TPError("Third-party network SDK failed to init"), code, msg);
            }
        });
    }

    private void requestAd() {
        // The self-render ad needs an Activity for its container, as the reward adapter does.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            loadFailed(new TPError("Context is not Acvitiy context"), "", "");
            return;
        }
        TanxAdSlot adSlot = new TanxAdSlot.Builder().pid(mPlacementId).build();
        // A new loader is made for every request and replaces the field. clean only destroys the
        // latest one.
        mITanxAdLoader = TanxSdk.getSDKManager().createAdLoader(activity);
        if (mIsTemplate) {
            // Template ads are wrapped with the view Tanx already rendered. Self-render ads are
            // wrapped with the Activity and a null third argument.
            mITanxAdLoader.loadFeedExpressAd(adSlot, loadListener((ITanxFeedExpressAd ad) -> new TanxNativeAd(ad, ad.getAdView())));
        } else {
            mITanxAdLoader.loadFeedAd(adSlot, loadListener((ITanxFeedAd ad) -> new TanxNativeAd(ad, activity, null)));
        }
    }

    /**
     * Hands the first loaded ad, wrapped, to the host; a timeout or an SDK error fails the load.
     */
    private <T extends ITanxAd> ITanxAdLoader.OnAdLoadListener<T> loadListener(Function<T, TanxNativeAd> wrap) {
        // A single listener type serves both ad kinds. The wrap function turns the concrete Tanx
        // ad into a TanxNativeAd.
        return new ITanxAdLoader.OnAdLoadListener<T>() {
            @Override
            public void onLoaded(List<T> list) {
                // An empty or null list is treated as a no-fill.
                if (list == null || list.size() == 0) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onLoaded,list == null");
                    return;
                }
                Log.i(TAG, "onLoaded: ");
                // Only the first ad in the list is used. Any further ads are ignored.
                downloadAndCallback(wrap.apply(list.get(0)), false);
            }

            @Override
            public void onTimeOut() {
                loadFailed(new TPError("Third-party network failed to respond in a timely manner."), "", "");
            }

            @Override
            public void onError(TanxError tanxError) {
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                // With no Tanx error object, the code and message stay empty.
                if (tanxError != null) {
                    loadFailed(tpError, tanxError.getCode() + "", tanxError.getMessage());
                } else {
                    loadFailed(tpError, "", "");
                }
            }
        };
    }

    private void loadFailed(TPError error, String code, String msg) {
        Log.i(TAG, "loadFailed: errorCode: " + code + ", errorMsg: " + msg);
        // The code and message replace the TPError's own, for example code "1001". With no
        // listener, the failure is only logged.
        if (mLoadAdapterListener != null) {
            error.setErrorCode(code);
            error.setErrorMessage(msg);
            mLoadAdapterListener.loadAdapterLoadFailed(error);
        }
    }

    @Override
    public void clean() {
        if (mITanxAdLoader != null) {
            mITanxAdLoader.destroy();
            // Setting the field to null makes a second clean a no-op.
            mITanxAdLoader = null;
        }
    }

    @Override
    public String getNetworkName() {
        // The server's "name" extra. It is null if loadCustomAd never ran or the key was missing.
        return mName;
    }

    @Override
    public String getNetworkVersion() {
        return SdkConstant.getSdkVersion();
    }
}
