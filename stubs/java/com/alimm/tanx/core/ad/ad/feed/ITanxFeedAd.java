// Stand-in for the Tanx SDK's self-render feed ad (not the real SDK).
package com.alimm.tanx.core.ad.ad.feed;

import android.content.Context;
import android.view.View;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.view.TanxAdView;

import java.util.List;

public interface ITanxFeedAd extends ITanxAd {
    /** The creative type; 11 and 13 are video. */
    int getAdType();

    ITanxVideoView getITanxVideoView(Context context);

    /** Binds the ad to the host's container; the ad reports its events once that container is shown. */
    void bindFeedAdView(TanxAdView adView, List<View> clickViews, View closeView, ITanxFeedInteractionListener listener);

    interface ITanxVideoView {
        View getVideoAdView(ITanxFeedVideoAdListener listener);
    }
}
