// Stand-in for the Tanx SDK's template (express) feed ad (not the real SDK).
package com.alimm.tanx.core.ad.ad.template.rendering.feed;

import android.view.View;

import com.alimm.tanx.core.ad.ITanxAd;

public interface ITanxFeedExpressAd extends ITanxAd {
    /** The rendered ad; it reports its events once it is shown in a window. */
    View getAdView();

    void setOnFeedAdListener(OnFeedAdListener listener);

    interface OnFeedAdListener {
        void onError(String msg);

        void onAdShow(ITanxAd ad);

        void onClick(ITanxAd ad);

        void onAdClose(ITanxAd ad);
    }
}
