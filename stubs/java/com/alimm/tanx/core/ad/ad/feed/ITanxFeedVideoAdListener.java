// Stand-in for the Tanx SDK's feed video listener (not the real SDK).
package com.alimm.tanx.core.ad.ad.feed;

import android.view.View;

import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;

public interface ITanxFeedVideoAdListener {
    void onError(TanxError tanxError);

    View onCustomPlayIcon();

    View onCustomLoadingIcon();

    void onVideoError(TanxPlayerError tanxPlayerError);

    void onVideoLoad(ITanxFeedAd ad);

    void onVideoAdStartPlay(ITanxFeedAd ad);

    void onVideoAdPaused(ITanxFeedAd ad);

    void onVideoComplete();

    void onProgressUpdate(long currentPosition, long duration);
}
