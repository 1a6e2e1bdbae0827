/*
 * Wraps a network feed ad as a mediation native ad in one of two render modes, chosen by the
 * constructor. The express constructor sets mode 1, keeps a view that is already built and
 * forwards the ad's show, click, close and error callbacks. The self-render constructor sets mode
 * 2, copies creative fields into a TPNativeAdView, adds a media view for video ad types and
 * creates a TanxAdView container. registerClickView later binds the feed ad to that container.
 * getNetworkObj, getNativeAdType, getRenderView and getCustomAdContainer switch on mRenderType to
 * expose what each mode has.
 */
package com.tradplus.ads.tanx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedInteractionListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedVideoAdListener;
import com.alimm.tanx.core.ad.ad.template.rendering.feed.ITanxFeedExpressAd;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.ArrayList;
import java.util.List;

public class TanxNativeAd extends TPBaseAd {

    private ITanxFeedAd mITanxFeedAd;
    private ITanxFeedExpressAd mITanxFeedExpressAd;
    private TPNativeAdView mTPNativeAdView;
    private View mAdContainerView;
    private TanxAdView mTanxAdContainerView;
    private TPNativeAdapter.onDislikeListener mDislikeListener;
    private Context mContext;
    private static final String TAG = "TanxNative";
    /**
     * 1 for the express ad with its ready view and 2 for the self-rendered feed ad; set once in
     * the constructor.
     */
    private int mRenderType;
    /**
     * Guards onAdClosed in registerClickView's listener so that a dislike and a close report the
     * close only once.
     */
    private int onAdClosed = 0;

    /**
     * The express callbacks are registered at construction, so events that arrive while
     * mShowListener is still null are dropped.
     */
    public TanxNativeAd(ITanxFeedExpressAd tanxAd, View view) {
        mITanxFeedExpressAd = tanxAd;
        mRenderType = 1;
        mAdContainerView = view;
        tanxAd.setOnFeedAdListener(new ITanxFeedExpressAd.OnFeedAdListener() {
            @Override
            public void onError(String s) {
                Log.i(TAG, "onError: " + s);
                TPError mTPError = new TPError("Didn't find valid adv.Show Failed");
                if (mShowListener != null) {
                    mTPError.setErrorMessage(s);
                    mShowListener.onAdVideoError(mTPError);
                }
            }

            @Override
            public void onAdShow(ITanxAd iTanxAd) {
                Log.i(TAG, "onAdShow: ");
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }

            @Override
            public void onClick(ITanxAd iTanxAd) {
                Log.i(TAG, "onClick: ");
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose(ITanxAd iTanxAd) {
                Log.i(TAG, "onAdClose: ");
                if (mShowListener != null) {
                    mShowListener.onAdClosed();
                }
            }
        });
    }

    /**
     * Builds the view data at once from the feed ad and the Activity. A dislike listener, when
     * given, takes over dislike events in registerClickView.
     */
    public TanxNativeAd(ITanxFeedAd iTanxFeedAd, Activity context, TPNativeAdapter.onDislikeListener dislikeListener) {
        mITanxFeedAd = iTanxFeedAd;
        mRenderType = 2;
        mDislikeListener = dislikeListener;
        initNormal(context);
    }

    /**
     * Fills mTPNativeAdView from the bid's creative item, setting only fields that are not empty,
     * and creates the container that registerClickView binds to.
     */
    private void initNormal(Activity activity) {
        mTPNativeAdView = new TPNativeAdView();

        int mAdType = mITanxFeedAd.getAdType();
        mTanxAdContainerView = new TanxAdView(activity);

        Log.i(TAG, "initNormal adType : " + mAdType);

        // these ad types supply a video view
        if (13 == mAdType || 11 == mAdType) {

            // Only playback start and completion are forwarded; the other video callbacks do
            // nothing, and returning null supplies no custom play or loading icon.
            View mVideoView = mITanxFeedAd.getITanxVideoView(activity).getVideoAdView(new ITanxFeedVideoAdListener() {
                @Override
                public void onError(TanxError tanxError) {
                }

                @Override
                public View onCustomPlayIcon() {
                    return null;
                }

                @Override
                public View onCustomLoadingIcon() {
                    return null;
                }

                @Override
                public void onVideoError(TanxPlayerError tanxPlayerError) {
                }

                @Override
                public void onVideoLoad(ITanxFeedAd mAd) {

                }

                @Override
                public void onVideoAdStartPlay(ITanxFeedAd mAd) {
                    Log.i(TAG, "onVideoAdStartPlay: ");
                    if (mShowListener != null) {
                        mShowListener.onAdVideoStart();
                    }
                }

                @Override
                public void onVideoAdPaused(ITanxFeedAd mAd) {

                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "onVideoComplete: ");
                    if (mShowListener != null) {
                        mShowListener.onAdVideoEnd();
                    }
                }

                @Override
                public void onProgressUpdate(long currentPosition, long duration) {
                }
            });
            mTPNativeAdView.setMediaView(mVideoView);
        }

        CreativeItem creativeItem = mITanxFeedAd.getBidInfo().getCreativeItem();
        String mainImageUrl = creativeItem.getImageUrl();
        if (!TextUtils.isEmpty(mainImageUrl)) {
            mTPNativeAdView.setMainImageUrl(mainImageUrl);
        }

        // The advertiser logo becomes the ad-choice image; no icon URL is set here.
        String advLogoUrl = creativeItem.getAdvLogo();
        if (!TextUtils.isEmpty(advLogoUrl)) {
            mTPNativeAdView.setAdChoiceUrl(advLogoUrl);
        }

        String title = creativeItem.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mTPNativeAdView.setTitle(title);
        }
        String advName = creativeItem.getAdvName();
        if (!TextUtils.isEmpty(advName)) {
            mTPNativeAdView.setAdvertiserName(advName);
        }
        String description = creativeItem.getDescription();
        if (!TextUtils.isEmpty(description)) {
            mTPNativeAdView.setSubTitle(description);
        }

        String imgSm = creativeItem.getImgSm();

        Log.i(TAG, "initNormal imgSm: " + imgSm);
    }

    @Override
    public ArrayList<String> getDownloadImgUrls() {
        // Rebuilds the inherited list on each call from the main image and icon URLs, skipping
        // empty ones, and returns it through the superclass.
        downloadImgUrls.clear();
        String mainImageUrl = mTPNativeAdView.getMainImageUrl();
        if (!TextUtils.isEmpty(mainImageUrl)) {
            downloadImgUrls.add(mainImageUrl);
        }
        String iconImgUrl = mTPNativeAdView.getIconImageUrl();
        if (!TextUtils.isEmpty(iconImgUrl)) {
            downloadImgUrls.add(iconImgUrl);
        }
        return super.getDownloadImgUrls();
    }

    @Override
    public Object getNetworkObj() {
        // Returns the feed ad in self-render mode and the express ad otherwise.
        if (mRenderType == 2) {
            return mITanxFeedAd;
        }
        return mITanxFeedExpressAd;
    }

    @Override
    public void registerClickView(ViewGroup viewGroup, ArrayList<View> arrayList) {
        // Binds the feed ad to the container made in initNormal, with arrayList as the clickable
        // views and null as the third argument.
        mITanxFeedAd.bindFeedAdView(mTanxAdContainerView, arrayList, null, new ITanxFeedInteractionListener() {
            @Override
            public void onAdDislike() {
                Log.i(TAG, "onAdDislike: ");
                // A dislike goes to the dislike listener when one was given and then does not mark
                // the ad closed; otherwise it counts as a close.
                if (mDislikeListener != null) {
                    mDislikeListener.onAdCloseButtonClick("");
                } else {
                    if (mShowListener != null) {
                        if (onAdClosed == 0) {
                            onAdClosed = 1;
                            mShowListener.onAdClosed();
                        }
                    }
                }
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "onAdClose: ");
                if (mShowListener != null) {
                    if (onAdClosed == 0) {
                        onAdClosed = 1;
                        mShowListener.onAdClosed();
                    }
                }
            }

            @Override
            public void onAdClicked(TanxAdView tanxAdView, ITanxFeedAd mAd) {
                Log.i(TAG, "onAdClicked: ");
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(ITanxFeedAd mAd) {
                Log.i(TAG, "onAdShow: ");
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }
        });
    }

    @Override
    public TPNativeAdView getTPNativeView() {
        return mTPNativeAdView;
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public void clean() {

    }

    @Override
    public int getNativeAdType() {
        // Self-render mode reports 0 and express mode reports 1, the reverse of mRenderType's own
        // numbering.
        if (mRenderType == 2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getRenderView() {
        // The express ad supplies its own render view, and the self-rendered ad returns null here.
        if (mRenderType == 1) {
            return mAdContainerView;
        }
        return null;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        // Only the self-rendered ad has a container; express mode returns null.
        if (mRenderType == 2) {
            return mTanxAdContainerView;
        }
        return null;
    }
}
