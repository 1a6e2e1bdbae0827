// Stand-in for the Tanx SDK's feed ad interaction listener (not the real SDK).
package com.alimm.tanx.core.ad.ad.feed;

import com.alimm.tanx.core.ad.view.TanxAdView;

public interface ITanxFeedInteractionListener {
    void onAdDislike();

    void onAdClose();

    void onAdClicked(TanxAdView tanxAdView, ITanxFeedAd ad);

    void onAdShow(ITanxFeedAd ad);
}
