// Stand-in for the Tanx SDK's ad loader and ads (not the real SDK). Every request for a non-empty
// pid fills with one ad carrying a bid price; an empty pid or a request before init gets a
// TanxError. Answers come later, on the main thread. A reward ad's show reports show, click, reward
// verify, video complete and close, in that order; a feed ad does the same (with the dislike
// button as its close) once its view is attached to a window.
package com.alimm.tanx.core.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedInteractionListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedVideoAdListener;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.template.rendering.feed.ITanxFeedExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.TanxSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

public class TanxAdLoader implements ITanxAdLoader {
    public static final int ERROR_PARAM = 1001;
    public static final int ERROR_NOT_INIT = 1002;
    /** The price every ad of this stand-in bids. */
    public static final long BID_PRICE = 100;
    /** The video creative type of feed ads. */
    static final int AD_TYPE_VIDEO = 11;

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private boolean mDestroyed;

    public TanxAdLoader(Context context) {
        mContext = context;
    }

    public static void post(Runnable r) {
        sMain.post(r);
    }

    @Override
    public void loadRewardAd(TanxAdSlot adSlot, OnRewardAdLoadListener<ITanxRewardExpressAd> listener) {
        load(adSlot, listener, RewardAd::new);
    }

    @Override
    public void loadFeedAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxFeedAd> listener) {
        load(adSlot, listener, FeedAd::new);
    }

    @Override
    public void loadFeedExpressAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxFeedExpressAd> listener) {
        load(adSlot, listener, creative -> new FeedExpressAd(mContext, creative));
    }

    /**
     * Every non-empty pid fills here with one ad built locally at the fixed BID_PRICE, while the
     * SDK requests ads from its server; this stub never calls onTimeOut.
     */
    private <T extends ITanxAd> void load(TanxAdSlot adSlot, OnAdLoadListener<T> listener, Function<CreativeItem, T> make) {
        post(() -> {
            if (mDestroyed) {
                return;
            }
            if (!TanxSdk.isInited()) {
                listener.onError(new TanxError(ERROR_NOT_INIT, "sdk not initialized"));
                return;
            }
            String pid = adSlot == null ? null : adSlot.getPid();
            if (TextUtils.isEmpty(pid)) {
                listener.onError(new TanxError(ERROR_PARAM, "pid is empty"));
                return;
            }
            List<T> ads = new ArrayList<>();
            T ad = make.apply(new CreativeItem("Tanx ad " + pid, "An ad for slot " + pid, "Tanx", null, null, null));
            ads.add(ad);
            listener.onLoaded(ads);
            if (listener instanceof OnRewardAdLoadListener) {
                ((OnRewardAdLoadListener<T>) listener).onRewardVideoCached(ad);
            }
        });
    }

    /**
     * Winners are picked locally from each ad's bid result and nothing is reported to a server,
     * unlike the SDK.
     */
    @Override
    public <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener) {
        List<T> won = new ArrayList<>();
        for (T ad : ads) {
            TanxBiddingInfo info = ad.getBiddingInfo();
            if (info != null && info.isBidResult()) {
                won.add(ad);
            }
        }
        post(() -> {
            if (!mDestroyed) {
                listener.onResult(won);
            }
        });
    }

    @Override
    public void destroy() {
        mDestroyed = true;
    }

    /** Runs r on the main thread once v is attached to a window (at once if it already is). */
    static void whenShown(View v, Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    static class BaseAd implements ITanxAd {
        private final BidInfo mBidInfo;
        private TanxBiddingInfo mBiddingInfo = new TanxBiddingInfo();

        BaseAd(CreativeItem creative) {
            mBidInfo = new BidInfo(BID_PRICE, creative);
        }

        @Override
        public BidInfo getBidInfo() {
            return mBidInfo;
        }

        @Override
        public TanxBiddingInfo getBiddingInfo() {
            return mBiddingInfo;
        }

        @Override
        public void setBiddingResult(TanxBiddingInfo biddingInfo) {
            mBiddingInfo = biddingInfo;
        }
    }

    static class RewardAd extends BaseAd implements ITanxRewardExpressAd {
        private OnRewardAdListener mListener;

        RewardAd(CreativeItem creative) {
            super(creative);
        }

        @Override
        public void setOnRewardAdListener(OnRewardAdListener listener) {
            mListener = listener;
        }

        /**
         * Nothing is shown and no user is awaited: every callback, click and reward included,
         * fires in one post, whereas in the SDK click and close follow the user's actions.
         */
        @Override
        public void showAd(Activity activity, VideoParam videoParam) {
            post(() -> {
                OnRewardAdListener l = mListener;
                if (l == null) {
                    return;
                }
                l.onAdShow(this);
                l.onAdClicked(new TanxAdView(activity), this);
                l.onRewardArrived(true, 1, new HashMap<>());
                l.onVideoComplete();
                l.onAdClose();
            });
        }

        @Override
        public void destroy() {
            mListener = null;
        }
    }

    static class FeedAd extends BaseAd implements ITanxFeedAd {
        private ITanxFeedVideoAdListener mVideoListener;

        FeedAd(CreativeItem creative) {
            super(creative);
        }

        @Override
        public int getAdType() {
            return AD_TYPE_VIDEO;
        }

        @Override
        public ITanxVideoView getITanxVideoView(Context context) {
            return listener -> {
                mVideoListener = listener;
                return new View(context);
            };
        }

        /**
         * The click views and close view are ignored; click, dislike and close fire on attach
         * without any touch, unlike the SDK, which reports them on user input.
         */
        @Override
        public void bindFeedAdView(TanxAdView adView, List<View> clickViews, View closeView, ITanxFeedInteractionListener listener) {
            whenShown(adView, () -> {
                ITanxFeedVideoAdListener video = mVideoListener;
                listener.onAdShow(this);
                if (video != null) {
                    video.onVideoAdStartPlay(this);
                }
                listener.onAdClicked(adView, this);
                if (video != null) {
                    video.onVideoComplete();
                }
                listener.onAdDislike();
                listener.onAdClose();
            });
        }
    }

    static class FeedExpressAd extends BaseAd implements ITanxFeedExpressAd {
        private final TanxAdView mView;
        private OnFeedAdListener mListener;

        FeedExpressAd(Context context, CreativeItem creative) {
            super(creative);
            mView = new TanxAdView(context);
            TextView title = new TextView(context);
            title.setText(creative.getTitle());
            mView.addView(title);
            whenShown(mView, () -> {
                OnFeedAdListener l = mListener;
                if (l != null) {
                    l.onAdShow(this);
                    l.onClick(this);
                    l.onAdClose(this);
                }
            });
        }

        @Override
        public View getAdView() {
            return mView;
        }

        @Override
        public void setOnFeedAdListener(OnFeedAdListener listener) {
            mListener = listener;
        }
    }
}
