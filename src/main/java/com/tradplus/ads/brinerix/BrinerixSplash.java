/*
 * Loads and shows an app-open (splash) ad for the mediation framework. Loading follows the same
 * steps as the native adapter: configuration check, shared SDK init, then BeesAppOpenAd.load. A
 * successful load keeps the ad in mAppOpenAd, registers it through setNetworkObjectAd and reports
 * loaded. showAd needs a global Activity and a loaded ad, attaches a listener that forwards
 * display failure, hide, click and impression to mShowListener, and then shows the ad. Load errors
 * go through loadFailed, and show errors go through showFailed.
 */
package com.tradplus.ads.brinerix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.listener.BrineRixListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;

public class BrinerixSplash extends TPSplashAdapter {

    private static final String TAG = "BrinerixSplash";

    private String mName;
    private String mAdUnitId;
    /**
     * Holds the loaded ad. It is null before a load, after a failed load, after the ad is hidden
     * and after clean, and showAd refuses to show while it is null.
     */
    private BeesAppOpenAd mAppOpenAd;

    @Override
    public String getNetworkName() {
        return mName;
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // With no load listener there is nowhere to report a result, so the load is skipped.
        if (mLoadAdapterListener == null) {
            return;
        }

        // Null or empty serverExtras is reported as a configuration error with no code or message
        // set.
        if (serverExtras != null && serverExtras.size() > 0) {
            mAdUnitId = serverExtras.get("placementId");
            mName = serverExtras.get("name");
        } else {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
            return;
        }

        // The ad is requested only after the shared init manager reports success; an init failure
        // passes its code and msg on to loadFailed.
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
        Context mContext = GlobalTradPlus.getInstance().getContext();
        if (mContext == null) {
            loadFailed(new TPError("Context == null"), "", "Context == null");
            return;
        }

        // The ad is not returned by load; it arrives later through the callback.
        BeesAppOpenAd.load(mContext, mAdUnitId, new AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesAppOpenAd appOpenAd) {
                if (appOpenAd == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "appOpenAd == null");
                    return;
                }

                // The ad is stored before loaded is reported, so that a showAd call made in
                // response can find it.
                mAppOpenAd = appOpenAd;

                if (mLoadAdapterListener != null) {
                    setNetworkObjectAd(appOpenAd);
                    // Loaded is reported with a null argument; the SDK ad object reaches the
                    // framework only through setNetworkObjectAd.
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }

            @Override
            public void onAdLoadFailed(AdsError adsError) {

                // Clearing the field makes a later showAd report a failure instead of showing an
                // ad from an earlier load.
                mAppOpenAd = null;

                if (adsError != null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                } else {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                }
            }
        });

    }

    private void loadFailed(TPError error, String code, String message) {
        if (error != null && mLoadAdapterListener != null) {
            Log.i(TAG, "loadFailed: errorCode: " + code + ", errorMsg: " + message);
            error.setErrorCode(code);
            error.setErrorMessage(message);
            mLoadAdapterListener.loadAdapterLoadFailed(error);
        }
    }

    /**
     * Display failures go to the show listener's onAdVideoError, with the code and message copied
     * onto the error first; nothing is sent when there is no show listener.
     */
    private void showFailed(TPError error, String code, String message) {
        if (error != null && mShowListener != null) {
            Log.i(TAG, "showFailed: errorCode: " + code + ", errorMsg: " + message);
            error.setErrorCode(code);
            error.setErrorMessage(message);
            mShowListener.onAdVideoError(error);
        }
    }

    @Override
    public void clean() {
        // The listener is removed first so that the dropped ad can send no further events to this
        // adapter.
        if (mAppOpenAd != null) {
            mAppOpenAd.setAdListener(null);
            mAppOpenAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the timeout check, not on mAppOpenAd; a missing ad is caught
        // in showAd instead.
        return !isAdsTimeOut();
    }

    @Override
    public void showAd() {

        // show needs an Activity. This check runs first, so with no activity and no ad the failure
        // reported is "activity == null".
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            showFailed(new TPError("Context is not Acvitiy context"), "", "activity == null");
            return;
        }

        if (mAppOpenAd == null) {
            showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "mAppOpenAd == null");
            return;
        }

        // The listener is attached at show time, not at load time, so events go to whatever show
        // listener is current when showAd runs.
        mAppOpenAd.setAdListener(new BrineRixListener() {

            @Override
            public void onAdDisplayFailed(AdsError adsError) {
                Log.i(TAG, "onAdDisplayFailed: ");
                if (adsError == null) {
                    showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "onAdDisplayFailed");
                } else {
                    showFailed(new TPError("Didn't find valid adv.Show Failed"), adsError.getErrorCode() + "", adsError.getErrorMessage());
                }
            }

            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdHidden() {
                Log.i(TAG, "onAdHidden: ");
                // With the ad cleared, a second showAd after the ad closes fails with "mAppOpenAd
                // == null" instead of showing it again.
                mAppOpenAd = null;

                if (mShowListener != null) {
                    mShowListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "onAdClicked: ");
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                // Shown is reported from the impression callback; onAdDisplayed takes no action.
                Log.i(TAG, "onAdImpression: ");
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }

        });

        // show is called only after the listener is in place, so events raised during display are
        // delivered.
        mAppOpenAd.show(activity);

    }

    @Override
    public String getNetworkVersion() {
        return "2.0.5";
    }

}
