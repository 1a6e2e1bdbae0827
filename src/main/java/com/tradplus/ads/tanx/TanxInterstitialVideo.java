/*
 * Adapts the network SDK's reward-video ad to the mediation reward-adapter contract, for both a
 * normal load and a client-side (C2S) bidding pass. loadCustomAd reads the server settings and
 * starts SDK init through TanxInitManager, then calls requestAd. requestAd loads ads, gets their
 * price from getBidPrice, confirms them with biddingResult and keeps the first ad returned. In
 * bidding mode the price goes to onC2STokenListener and isBiddingLoaded is set, so a later
 * loadCustomAd on the same instance reuses the kept ad instead of asking again. showAd attaches
 * rewardAdListener, which forwards playback events and decides at close whether to grant the
 * reward.
 */
package com.tradplus.ads.tanx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alimm.tanx.core.SdkConstant;
import com.alimm.tanx.core.ad.ad.reward.ITanxRewardVideoAd;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.RewardParam;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;
import com.alimm.tanx.ui.TanxSdk;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads reward ads through the reward adapter base. One instance keeps its state from
 * getC2SBidding through the later loadCustomAd and showAd.
 */
public class TanxInterstitialVideo extends TPRewardAdapter {
    private static final String TAG = "TanxRewardVideo";
    private ITanxAdLoader mITanxAdLoader;
    /**
     * Muted by default; only a non-empty video_mute value changes it, with "1" meaning muted and
     * any other value unmuted.
     */
    private boolean mMute = true;
    private String mPlacementId;

    private String userId;
    private ITanxRewardExpressAd mITanxRewardExpressAd;
    private String mName;

    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    /**
     * Set from the SDK's reward callback and read in onAdClose together with alwaysRewardUser.
     */
    private boolean hasGrantedReward = false;

    /**
     * Set only by getC2SBidding and never cleared here; while true, success and failure go to
     * onC2STokenListener instead of mLoadAdapterListener.
     */
    private boolean isC2SBidding;
    /**
     * True once a bidding pass has kept an ad, so requestAd can report it loaded without a new
     * request.
     */
    private boolean isBiddingLoaded;
    private boolean alwaysRewardUser;
    /**
     * Becomes 1 when a load is reported; isReady needs it as well as the kept ad.
     */
    private int onLoaded = 0;
    /**
     * Guards onAdClosed so that a skip followed by a close reports the close only once.
     */
    private int onAdClosed = 0;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> settingParams, Map<String, String> serverExtra) {
        // With no load listener, the only reason to go on is a bidding pass, whose results go to
        // onC2STokenListener.
        if (mLoadAdapterListener == null && !isC2SBidding) {
            return;
        }

        // A missing or empty serverExtra counts as a misconfiguration and ends the load before SDK
        // init.
        if (serverExtra != null && serverExtra.size() > 0) {
             {
                mPlacementId = serverExtra.get("placementId");
                mName = serverExtra.get("name");

                 String mute = serverExtra.get("video_mute");
                 if (!TextUtils.isEmpty(mute)) {
                     if (mute.equals("1")) {
                         mMute = true;
                     }else{
                         mMute = false;
                     }
                 }
                 if (!TextUtils.isEmpty(serverExtra.get("always_reward"))){
                     // Only the exact value 1 turns on rewarding at close whatever the SDK's
                     // reward callback says; for example, "0" or "2" leave it false.
                     alwaysRewardUser = (Integer.parseInt(serverExtra.get("always_reward")) == 1);
                 }
            }
        } else {
            if (!isC2SBidding){
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }else{
                if (onC2STokenListener != null){
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            }
            return;
        }


        // A user_id that is present but null or empty becomes the empty string, and requestAd then
        // leaves it out of the slot.
        if (settingParams != null && settingParams.size() > 0 && settingParams.containsKey("user_id")) {
            userId = (String) settingParams.get("user_id");
            if (TextUtils.isEmpty(userId)){
                userId = "";
            }
        }

        // requestAd runs only after init succeeds. Init failures go to the bidding listener in
        // bidding mode, and otherwise to the load listener with the SDK's code and message.
        TanxInitManager.getInstance().initSDK(context, settingParams, serverExtra, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                requestAd();
            }

            @Override
            public void onFailed(String error, String errorMsg) {
                if (isC2SBidding){
                    if (onC2STokenListener != null){
                        onC2STokenListener.onC2SBiddingFailed(error, errorMsg);
                    }
                    return;
                }

                if (mLoadAdapterListener != null) {
                    TPError mTPError = new TPError("Third-party network SDK failed to init");
                    mTPError.setErrorCode(error);
                    mTPError.setErrorMessage(errorMsg);
                    mLoadAdapterListener.loadAdapterLoadFailed(mTPError);
                }

            }
        });
    }

    private void requestAd(){
        if (isC2SBidding && isBiddingLoaded){
            // the ad was already fetched during C2S bidding
            if (mLoadAdapterListener != null) {
                // The kept ad is handed to the base adapter before loadAdapterLoaded, so it is in
                // place when the listener reacts.
                setNetworkObjectAd(mITanxRewardExpressAd);
                onLoaded = 1;
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }

        // Both loading and showing use the current Activity from GlobalTradPlus, not the Context
        // given to loadCustomAd.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            loadFailed(new TPError("Context is not Acvitiy context"),"","");
            return;
        }
        TanxAdSlot.Builder builder = new TanxAdSlot.Builder();
        builder.pid(mPlacementId);
        if (!TextUtils.isEmpty(userId)){
            builder.setMediaUid(userId);
        }
        builder.setRewardParam(new RewardParam(true,true));
        // Each request creates a new loader in mITanxAdLoader; clean destroys it.
        mITanxAdLoader = TanxSdk.getSDKManager().createAdLoader(activity);
        mITanxAdLoader.loadRewardAd(builder.build(), new ITanxAdLoader.OnRewardAdLoadListener<ITanxRewardExpressAd>() {
            @Override
            public void onLoaded(List<ITanxRewardExpressAd> list) {

                // getBidPrice has already reported a failure for every non-positive result, so
                // returning here avoids a second failure callback.
                long bidPrice = getBidPrice(list);
                if (bidPrice <= 0){
                    return;
                }
                Log.i(TAG, "biddingResult > 0: ");
                // clean can set the loader field to null while the request is in flight, so it is
                // checked again before biddingResult uses it.
                if (mITanxAdLoader == null){
                    loadFailed(new TPError("Third-party network failed to provide an ad."),"","mITanxAdLoader == null");
                    return;
                }
                // Sends the win info that getBidPrice set on each ad. Only the ads the SDK returns
                // in onResult are kept, and only the first of them.
                mITanxAdLoader.biddingResult(list, new ITanxRequestLoader.OnBiddingListener<ITanxRewardExpressAd>() {
                    @Override
                    public void onResult(List<ITanxRewardExpressAd> list) {

                        if (list == null || list.size() == 0){
                            loadFailed(new TPError("Third-party network failed to provide an ad."),"","onResult,list == null");
                            return;
                        }

                        mITanxRewardExpressAd = list.get(0);
                        // In bidding mode the ad is only kept and its price is reported as ecpm;
                        // for example, a bid of 500 becomes the double 500.0. The load itself is
                        // reported on the later loadCustomAd.
                        if (isC2SBidding){
                            if (onC2STokenListener != null){
                                Map<String,Object> bidding = new HashMap<>();
                                bidding.put("ecpm",(double) bidPrice);
                                onC2STokenListener.onC2SBiddingResult(bidding);
                                // Set only when a bidding listener got the result, so without one
                                // a later load sends a new request.
                                isBiddingLoaded = true;
                                Log.i(TAG, "isBiddingLoaded :" + bidPrice);
                            }
                        }else{
                            if (mLoadAdapterListener != null) {
                                Log.i(TAG, "onLoaded: ");
                                setNetworkObjectAd(mITanxRewardExpressAd);
                                onLoaded = 1;
                                mLoadAdapterListener.loadAdapterLoaded(null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoCached(ITanxRewardExpressAd iTanxRewardAd) {
                Log.i(TAG, "onRewardVideoCached: ");
            }

            @Override
            public void onTimeOut() {
                Log.i(TAG, "onTimeOut: ");
                loadFailed(new TPError("Third-party network failed to respond in a timely manner."),"","");
            }

            @Override
            public void onError(TanxError tanxError) {
                Log.i(TAG, "onError: ");
                TPError mTPError = new TPError("Third-party network failed to provide an ad.");
                if (tanxError != null) {
                    loadFailed(mTPError,tanxError.getCode()+"",tanxError.getMessage());
                }else{
                    loadFailed(mTPError,"","");
                }
            }
        });
    }

    /**
     * Walks every returned ad and marks each one as won at its own bid, returning the last ad's
     * price. It stops at the first null ad, missing bidding info, missing bid info or non-positive
     * price, reports that through loadFailed, and returns bidPrice as it stands then, which is 0
     * if no price has been read yet. For example, prices 300 then 200 mark both ads won and return
     * 200.
     */
    private long getBidPrice(List<ITanxRewardExpressAd> list){
        long bidPrice = 0;
        if (list == null || list.size() == 0){
            loadFailed(new TPError("Third-party network failed to provide an ad."),"","onLoaded,list == null");
            return bidPrice;
        }
        for (ITanxRewardExpressAd iTanxRewardExpressAd:list){
            if (iTanxRewardExpressAd == null){
                loadFailed(new TPError("Third-party network failed to provide an ad."),"","iTanxRewardExpressAd == null");
                return bidPrice;
            }

            TanxBiddingInfo biddingResult = iTanxRewardExpressAd.getBiddingInfo();
            if (biddingResult == null){
                iTanxRewardExpressAd.setBiddingResult(biddingResult);
                loadFailed(new TPError("Third-party network failed to provide an ad."),"","biddingResult == null");
                return bidPrice;
            }

            BidInfo bidInfo = iTanxRewardExpressAd.getBidInfo();

            if (bidInfo == null){
                iTanxRewardExpressAd.setBiddingResult(biddingResult);
                loadFailed(new TPError("Third-party network failed to provide an ad."),"","bidInfo == null");

                return bidPrice;
            }
            bidPrice = bidInfo.getBidPrice();

            // Zero and negative prices are both rejected; the ad gets its bidding info back
            // unchanged before the failure is reported.
            if(bidPrice <= 0){
                iTanxRewardExpressAd.setBiddingResult(biddingResult);
                loadFailed(new TPError("Third-party network failed to provide an ad."),"","bidPrice <= 0");
                return bidPrice;
            }
            // The ad's own bid becomes its win price, so biddingResult reports every ad that
            // passed as won at its own bid.
            biddingResult.setWinPrice(bidPrice);
            biddingResult.setBidResult(true);
            iTanxRewardExpressAd.setBiddingResult(biddingResult);
        }
        return bidPrice;
    }

    /**
     * In bidding mode, passes only code and msg to the bidding listener and ignores tpError.
     * Otherwise it copies code and msg into tpError and sends it to the load listener, doing
     * nothing if either is null.
     */
    private void loadFailed(TPError tpError,String code,String msg){
        Log.i(TAG, "onError code: " + code + ",message:" + msg);
        if (isC2SBidding){
            if (onC2STokenListener != null){
                onC2STokenListener.onC2SBiddingFailed(code, msg);
            }
            return;
        }
        if (tpError != null &&  mLoadAdapterListener != null) {
            tpError.setErrorCode(code);
            tpError.setErrorMessage(msg);
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
    }

    @Override
    public boolean isReady() {
        // Needs a kept ad, a load that has been reported, and a pass of the inherited isAdsTimeOut
        // check.
        return mITanxRewardExpressAd != null && onLoaded == 1 && !isAdsTimeOut();
    }

    @Override
    public void clean() {
        // Destroys the loader and clears its field, then destroys the kept ad without clearing
        // mITanxRewardExpressAd.
        if (mITanxAdLoader != null) {
            mITanxAdLoader.destroy();
            mITanxAdLoader = null;
        }
        if (mITanxRewardExpressAd != null) {
            mITanxRewardExpressAd.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        // The name comes from serverExtra and stays null until a load has read it.
        return mName;
    }

    @Override
    public String getNetworkVersion() {
        return SdkConstant.getSdkVersion();
    }

    @Override
    public void showAd() {
        // Without a show listener nothing is shown, because no outcome could be reported.
        if (mShowListener == null) {
            return;
        }

        if (mITanxRewardExpressAd == null) {
            TPError tpError = new TPError("Didn't find valid adv.Show Failed");
            tpError.setErrorMessage("mITanxRewardExpressAd == null");
            mShowListener.onAdVideoError(tpError);
            return;
        }
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            mShowListener.onAdVideoError(new TPError("Context is not Acvitiy context"));
            return;
        }
        // The listener is attached just before showing, so this show's reward and close events
        // reach mShowListener.
        mITanxRewardExpressAd.setOnRewardAdListener(rewardAdListener);
        VideoParam videoParam = new VideoParam(mMute);
        mITanxRewardExpressAd.showAd(activity,videoParam);
    }

    /**
     * Forwards playback events to mShowListener, and holds back reward delivery until onAdClose.
     */
    private final ITanxRewardExpressAd.OnRewardAdListener rewardAdListener = new ITanxRewardExpressAd.OnRewardAdListener() {
        @Override
        public void onError(TanxError tanxError) {
            Log.i(TAG, "onError: ");
            TPError mTPError = new TPError("Didn't find valid adv.Show Failed");
            if (tanxError != null) {
                int code = tanxError.getCode();
                String msg = tanxError.getMessage();
                mTPError.setErrorCode(code+"");
                mTPError.setErrorMessage(msg);
                Log.i(TAG, "onError code: " + code + ",message:" + msg);
            }

            if (mShowListener != null) {
                mShowListener.onAdVideoError(mTPError);
            }
        }

        @Override
        public void onRewardArrived(boolean b, int i, Map<String, Object> map) {
            Log.i(TAG, "onRewardArrived: " + b);
            // Records the SDK's verdict; a later false call overwrites an earlier true.
            hasGrantedReward = b;
        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");
            if (mShowListener != null) {
                // Shares the onAdClosed guard with onAdClose. After a skip, the later close
                // callback can still deliver the reward but does not report the close again.
                if (onAdClosed == 0) {
                    onAdClosed = 1;
                    mShowListener.onAdClosed();
                }
            }
        }

        @Override
        public void onVideoError(TanxPlayerError tanxPlayerError) {
            Log.i(TAG, "onVideoError: ");
            TPError mTPError = new TPError("Didn't find valid adv.Show Failed");
            if (tanxPlayerError != null) {
                int code = tanxPlayerError.getCode();
                String msg = tanxPlayerError.getMessage();
                mTPError.setErrorCode(code+"");
                mTPError.setErrorMessage(msg);
                Log.i(TAG, "onVideoError code: " + code + ",message:" + msg);
            }

            if (mShowListener != null) {
                mShowListener.onAdVideoError(mTPError);
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
            if (mShowListener != null) {
                mShowListener.onAdVideoEnd();
            }
        }

        @Override
        public void onAdShow(ITanxRewardVideoAd iTanxRewardAd) {
            Log.i(TAG, "onAdShow: ");
            // The single show callback reports both the show and the video start.
            if (mShowListener != null) {
                mShowListener.onAdShown();
                mShowListener.onAdVideoStart();
            }

        }

        @Override
        public void onAdClicked(TanxAdView tanxAdView, ITanxRewardVideoAd iTanxRewardAd) {
            Log.i(TAG, "onAdClicked: ");
            if (mShowListener != null) {
                mShowListener.onAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, "onAdClose: ");
            if (mShowListener != null) {
                // Rewards when the SDK granted it or when always_reward was 1, and does so before
                // the close is reported. The reward check runs on each onAdClose call.
                if (hasGrantedReward || alwaysRewardUser) {
                    mShowListener.onReward();
                }
                if (onAdClosed == 0) {
                    onAdClosed = 1;
                    mShowListener.onAdClosed();
                }
            }
        }
    };

    @Override
    public void getC2SBidding(Context context, Map<String, Object> settingParams, Map<String, String> serverExtra, TPBaseAdapter.OnC2STokenListener l) {
        this.onC2STokenListener = l;
        isC2SBidding = true;

        loadCustomAd(context,settingParams,serverExtra);
    }
}
