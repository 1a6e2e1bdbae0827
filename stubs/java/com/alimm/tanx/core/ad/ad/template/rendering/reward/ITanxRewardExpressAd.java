// Stand-in for the Tanx SDK's reward ad (not the real SDK).
package com.alimm.tanx.core.ad.ad.template.rendering.reward;

import android.app.Activity;

import com.alimm.tanx.core.ad.ad.reward.ITanxRewardVideoAd;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;

import java.util.Map;

public interface ITanxRewardExpressAd extends ITanxRewardVideoAd {
    void setOnRewardAdListener(OnRewardAdListener listener);

    void showAd(Activity activity, VideoParam videoParam);

    void destroy();

    interface OnRewardAdListener {
        void onError(TanxError tanxError);

        void onRewardArrived(boolean rewardVerify, int rewardAmount, Map<String, Object> extra);

        void onSkippedVideo();

        void onVideoError(TanxPlayerError tanxPlayerError);

        void onVideoComplete();

        void onAdShow(ITanxRewardVideoAd ad);

        void onAdClicked(TanxAdView tanxAdView, ITanxRewardVideoAd ad);

        void onAdClose();
    }
}
