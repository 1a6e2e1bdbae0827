// Stand-in for the Tanx SDK's request loader (not the real SDK).
package com.alimm.tanx.core.ad.loader;

import com.alimm.tanx.core.ad.ITanxAd;

import java.util.List;

public interface ITanxRequestLoader {
    /** Sends the bidding result each ad holds; the listener gets the ads that won. */
    <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener);

    void destroy();

    interface OnBiddingListener<T extends ITanxAd> {
        void onResult(List<T> ads);
    }
}
