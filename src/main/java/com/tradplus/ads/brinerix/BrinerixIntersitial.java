/*
 * Adapts the ad network's interstitial ad to the mediation framework's interstitial adapter.
 * loadCustomAd reads the placement id and display name from the server extras and waits for
 * BrinerixInitManager to initialise the SDK; only then does requestAd load the ad. A successful
 * load stores the ad in beesInterstitialAd and reports to mLoadAdapterListener, and every load
 * failure goes through loadFailed. showAd attaches a listener that turns the SDK's impression,
 * click, failure and hide events into mShowListener calls, then shows the ad on the current
 * Activity. The stored ad is the state that load, isReady, showAd and clean share.
 */
package com.tradplus.ads.brinerix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BrineRixListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;

public class BrinerixIntersitial extends TPInterstitialAdapter {
    private static final String TAG = "BrinerixIntersitial";

    /**
     * Placement id taken from the "placementId" server extra and passed to
     * BeesInterstitialAd.load.
     */
    private String mAdUnitId;
    /**
     * Taken from the "name" server extra and returned unchanged by getNetworkName; null until
     * loadCustomAd has run with a non-empty map.
     */
    private String mName;
    /**
     * Loaded SDK ad. It is non-null only after a successful load, and a later load failure or
     * clean sets it back to null.
     */
    private BeesInterstitialAd beesInterstitialAd;


    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a load listener no result can be reported, so nothing is loaded. A null or empty
        // extras map fails at once because the placement id and name come only from it.
        if (mLoadAdapterListener == null) {
            return;
        } else if (serverExtras == null || serverExtras.size() <= 0) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
            return;
        }

        mAdUnitId = serverExtras.get("placementId");
        mName = serverExtras.get("name");

        // The ad request waits until SDK initialisation reports success. An init failure is
        // reported as a load failure that carries the init error code and message.
        BrinerixInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                requestAd();
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                Log.i(TAG, "onFailed: ");
                loadFailed(new TPError("Third-party network SDK failed to init"), errorCode, msg);
            }
        });
    }

    private void requestAd() {
        // Uses the framework's global context, not the context passed to loadCustomAd.
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            loadFailed(new TPError("Context == null"), "", "Context == null");
            return;
        }

        BeesInterstitialAd.load(context, mAdUnitId, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd interstitialAd) {

                if (interstitialAd == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "interstitialAd == null");
                    return;
                }
                Log.i(TAG, "onAdLoadSuccess: ");

                // The ad is kept and reported only while a load listener is set.
                // setNetworkObjectAd hands the SDK object to the base adapter before loaded is
                // signalled.
                if (mLoadAdapterListener != null) {
                    beesInterstitialAd = interstitialAd;
                    setNetworkObjectAd(beesInterstitialAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }

            @Override
            public void onAdLoadFailed(AdsError adsError) {
                // Clearing the field here makes isReady return false after a failed load.
                beesInterstitialAd = null;
                if (adsError != null) {
                    // The SDK error code becomes a string by concatenation with "", so code 3
                    // becomes "3".
                    loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                } else {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                }
            }
        });
    }


    /**
     * Copies the code and message onto the given error and passes it to the load listener. It does
     * nothing when either the error or the listener is null.
     */
    private void loadFailed(TPError mpError, String errorCode, String errorMsg) {
        if (mpError != null && mLoadAdapterListener != null) {
            Log.i(TAG, "loadFailed: errorCode: " + errorCode + ", errorMsg: " + errorMsg);
            mpError.setErrorCode(errorCode);
            mpError.setErrorMessage(errorMsg);
            mLoadAdapterListener.loadAdapterLoadFailed(mpError);
        }
    }

    /**
     * Follows the same pattern as loadFailed, but reports through mShowListener.onAdVideoError.
     */
    private void showFailed(TPError mpError, String errorCode, String errorMsg) {
        if (mpError != null && mShowListener != null) {
            Log.i(TAG, "showFailed: errorCode: " + errorCode + ", errorMsg: " + errorMsg);
            mpError.setErrorCode(errorCode);
            mpError.setErrorMessage(errorMsg);
            mShowListener.onAdVideoError(mpError);
        }
    }

    @Override
    public boolean isReady() {
        // Ready requires both a stored ad and a passing timeout check in the base class, so a held
        // ad that has timed out reports not ready.
        return beesInterstitialAd != null && !isAdsTimeOut();
    }

    @Override
    public void clean() {
        // The listener is detached first so that later SDK events no longer reach mShowListener
        // once the ad is released.
        if (beesInterstitialAd != null) {
            beesInterstitialAd.setAdListener(null);
            beesInterstitialAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return mName;
    }

    @Override
    public void showAd() {
        // With no show listener there is no one to report to, so show returns without doing
        // anything.
        if (mShowListener == null) {
            return;
        }

        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            showFailed(new TPError("Context is not Acvitiy context"), "", "activity == null");
            return;
        }

        if (beesInterstitialAd == null) {
            showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "mAdManagerInterstitialAd == null");
            return;
        }

        // The listener is attached just before show so that this show reports to the current
        // mShowListener. An impression is reported as shown and then video start, and hiding as
        // video end and then closed. onAdDisplayed is empty, so only the impression event drives
        // the shown report.
        beesInterstitialAd.setAdListener(new BrineRixListener() {
            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdShowedFullScreenContent: ");
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                    mShowListener.onAdVideoStart();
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
            public void onAdDisplayFailed(AdsError e) {
                Log.i(TAG, "onAdFailedToShowFullScreenContent: ");
                if (e == null) {
                    showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "onAdFailedToShowFullScreenContent");
                } else {
                    showFailed(new TPError("Didn't find valid adv.Show Failed"), e.getErrorCode() + "", e.getErrorMessage());
                }
            }

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void onAdHidden() {
                Log.i(TAG, "onAdHidden: ");
                if (mShowListener != null) {
                    mShowListener.onAdVideoEnd();
                    mShowListener.onAdClosed();
                }
            }
        });
        beesInterstitialAd.show(activity);
    }

    @Override
    public String getNetworkVersion() {
        // Hard-coded string; it is not read from the SDK.
        return "2.0.5";
    }
}
