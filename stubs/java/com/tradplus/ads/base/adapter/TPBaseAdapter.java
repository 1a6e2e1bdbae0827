// Stand-in for the TradPlus SDK's TPBaseAdapter (not the real SDK).
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.Map;

/**
 * Base of every network adapter. The host sets {@link #mLoadAdapterListener}, then calls
 * {@link #loadCustomAd} with the waterfall's local and server extras.
 */
public abstract class TPBaseAdapter {

    public TPLoadAdapterListener mLoadAdapterListener;

    private Object mNetworkObjectAd;

    public abstract void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract boolean isReady();

    public abstract void clean();

    /**
     * The network's own ad object, kept for the host.
     */
    public void setNetworkObjectAd(Object networkObjectAd) {
        mNetworkObjectAd = networkObjectAd;
    }

    /**
     * The stand-in host keeps no ad expiry, so a loaded ad never times out.
     */
    public boolean isAdsTimeOut() {
        return false;
    }

    /**
     * Client-side bidding; adapters that take part override it. Others cannot bid.
     */
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, OnC2STokenListener listener) {
        if (listener != null) {
            listener.onC2SBiddingFailed("", getClass().getSimpleName() + " does not support C2S bidding");
        }
    }

    public interface OnC2STokenListener {

        /**
         * @param result holds the bid under "ecpm" (a Double)
         */
        void onC2SBiddingResult(Map<String, Object> result);

        void onC2SBiddingFailed(String code, String msg);
    }
}
