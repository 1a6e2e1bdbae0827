// Stand-in for the Tanx SDK's ad loader (not the real SDK).
package com.alimm.tanx.core.ad.listener;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.template.rendering.feed.ITanxFeedExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public interface ITanxAdLoader extends ITanxRequestLoader {
    void loadRewardAd(TanxAdSlot adSlot, OnRewardAdLoadListener<ITanxRewardExpressAd> listener);

    void loadFeedAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxFeedAd> listener);

    void loadFeedExpressAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxFeedExpressAd> listener);

    interface OnAdLoadListener<T extends ITanxAd> {
        void onLoaded(List<T> ads);

        void onTimeOut();

        void onError(TanxError tanxError);
    }

    interface OnRewardAdLoadListener<T extends ITanxAd> extends OnAdLoadListener<T> {
        void onRewardVideoCached(T ad);
    }
}
