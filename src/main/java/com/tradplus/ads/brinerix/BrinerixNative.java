/*
 * Loads one native ad through the third-party SDK for the mediation framework. loadCustomAd reads
 * the placement id and network name from serverExtras and an image-download flag from localExtras,
 * then asks the shared init manager to initialize, and requestAd runs only when that succeeds.
 * When the loader delivers an ad, the adapter attaches its impression and click listener to the
 * loader, builds the wrapper from the ad, loader and context, and passes it to downloadAndCallback
 * along with the flag. Every failure after the configuration check goes through loadFailed, and
 * clean destroys the loader.
 */
package com.tradplus.ads.brinerix;

import android.content.Context;
import android.util.Log;

import com.brinerix.sdk.ads.BeesNativeAdLoader;
import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.listener.BeesNativeAdListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;

/**
 * Native adapter: initializes the SDK, loads one native ad by placement id, wraps it in
 * BrinerixNativeAd and forwards impressions and clicks to that wrapper.
 */
public class BrinerixNative extends TPNativeAdapter {

    private static final String TAG = "BrinerixNative";
    /**
     * Network name taken from serverExtras "name" and returned by getNetworkName; it stays null
     * until loadCustomAd receives non-empty serverExtras.
     */
    private String mName;
    private String mAdUnitId;
    /**
     * Set from the return value of load and read inside the load callback, which is why onAdLoaded
     * checks it for null; clean destroys it and sets it back to null.
     */
    private BeesNativeAdLoader beesNativeAdLoader;
    private BrinerixNativeAd mBrinerixNativeAd;
    /**
     * Becomes true only when localExtras maps "need_down_load_img" to the string "true"; the value
     * is cast to String first, so any other type there throws.
     */
    private boolean mNeedDownloadImg = false;

    @Override
    public String getNetworkName() {
        return mName;
    }

    @Override
    public String getNetworkVersion() {
        return "2.0.5";
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // With no load listener there is nowhere to report a result, so nothing is loaded at all.
        if (mLoadAdapterListener == null) {
            return;
        }

        // Null or empty serverExtras is treated as a configuration error and reported directly,
        // with no error code or message attached.
        if (serverExtras != null && serverExtras.size() > 0) {
            mAdUnitId = serverExtras.get("placementId");
            mName = serverExtras.get("name");

            if (localExtras != null && localExtras.size() > 0 &&
                    localExtras.containsKey("need_down_load_img") &&
                    ((String) localExtras.get("need_down_load_img")).equals("true")) {
                mNeedDownloadImg = true;
            }
        } else {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
            return;
        }

        // requestAd is called only from onSuccess, so no ad is requested unless initialization
        // succeeds; the init failure's code and msg are copied into the reported error.
        BrinerixInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                requestAd();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.i(TAG, "onFailed: ");
                loadFailed(new TPError("Third-party network SDK failed to init"), code, msg);
            }
        });

    }

    private void requestAd() {

        // The context comes from the framework's global instance, not from the context passed to
        // loadCustomAd.
        Context mContext = GlobalTradPlus.getInstance().getContext();
        if (mContext == null) {
            loadFailed(new TPError("Context == null"), "", "Context == null");
            return;
        }
        
        beesNativeAdLoader = BeesNativeAdLoader.load(mContext, mAdUnitId, new NativeAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesNativeAd nativeAd) {
                if (nativeAd == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "nativeAd == null");
                    return;
                }

                if (beesNativeAdLoader == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "beesNativeAdLoader == null");
                    return;
                }

                // The context is read again when the callback runs, and that value is the one
                // handed to the wrapper.
                Context mContext = GlobalTradPlus.getInstance().getContext();
                if (mContext == null) {
                    loadFailed(new TPError("Context == null"), "", "Context == null");
                    return;
                }

                // The listener is set before the wrapper exists, so the callbacks below guard
                // against a null mBrinerixNativeAd.
                beesNativeAdLoader.setAdListener(new BeesNativeAdListener() {

                    @Override
                    public void onAdDisplayFailed(AdsError adsError) {
                        Log.i(TAG, "onAdDisplayFailed: ");
                    }

                    @Override
                    public void onAdImpression() {
                        Log.i(TAG, "onAdImpression: ");
                        if (mBrinerixNativeAd != null) {
                            mBrinerixNativeAd.onAdViewExpanded();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        Log.i(TAG, "onAdClicked: ");
                        if (mBrinerixNativeAd != null) {
                            mBrinerixNativeAd.onAdViewClicked();
                        }
                    }

                });

                Log.i(TAG, "onAdLoadSuccess: ");
                // The field is assigned before downloadAndCallback so that impression and click
                // events from the listener above reach this wrapper.
                mBrinerixNativeAd = new BrinerixNativeAd(nativeAd, beesNativeAdLoader, mContext);
                downloadAndCallback(mBrinerixNativeAd, mNeedDownloadImg);
            }

            @Override
            public void onAdLoadFailed(AdsError adsError) {
                if (adsError != null) {
                    // The numeric error code becomes a string by concatenation, so a code of 204
                    // is reported as "204".
                    loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                } else {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                }
            }
        });

    }

    /**
     * Copies the code and message onto the error before reporting it; when there is no error or no
     * listener, nothing is logged or reported.
     */
    private void loadFailed(TPError error, String code, String message) {
        if (error != null && mLoadAdapterListener != null) {
            Log.i(TAG, "loadFailed: errorCode: " + code + ", errorMsg: " + message);
            error.setErrorCode(code);
            error.setErrorMessage(message);
            mLoadAdapterListener.loadAdapterLoadFailed(error);
        }
    }

    @Override
    public void clean() {
        // After the loader is destroyed and the field cleared, a second call to clean does
        // nothing; the wrapper field is left as it is.
        if (beesNativeAdLoader != null) {
            beesNativeAdLoader.destroy();
            beesNativeAdLoader = null;
        }
    }

}
