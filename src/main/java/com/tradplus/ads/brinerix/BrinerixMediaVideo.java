/*
 * Loads a media (in-stream) video ad from the Brinerix SDK on behalf of the TradPlus mediation
 * layer and turns SDK callbacks into TradPlus load and show events. loadCustomAd checks the host's
 * video player object, reads settings from the server and local extras into fields, initializes
 * the SDK, and then CreateAdsLoader builds a BeesMediaAdLoader that wraps the host player and
 * starts loading. The load result is reported from one of two callbacks, chosen by video_protocol.
 * Playback callbacks go to mShowListener, and the flags isShown and isClicked keep the shown and
 * clicked events to one each per adapter instance.
 */
package com.tradplus.ads.brinerix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.brinerix.sdk.ads.BeesMediaAd;
import com.brinerix.sdk.ads.BeesMediaAdLoader;
import com.brinerix.sdk.listener.BeesMediaAdListener;
import com.brinerix.sdk.listener.BeesMediaAdOptionsCallback;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.mediavideo.TPMediaVideoAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.base.common.TPVideoAdPlayer;
import com.tradplus.ads.base.common.TPVideoPlayerListener;
import com.tradplus.ads.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaContentProgressProvider;
import org.tellevo.ads.core.ad.media.MediaProgressUpdate;

public class BrinerixMediaVideo extends TPMediaVideoAdapter {
    private static final String TAG = "BrinerixMediaVideo";
    private BeesMediaAdLoader mMediaAdLoader;
    private BeesMediaAd mBeesMediaVideo;
    private BrinerixMediaVideoAd mBrinerixMediaVideoAd;
    private MediaAdPlayer mVideoPlayer;
    /**
     * Starts as the server's placementId and is used as the loader's ad tag URL; setCustomPlatForm
     * may rebuild it with merged query parameters before the loader is created.
     */
    private String mURl;
    private String mLocalLanguage;
    /**
     * Host-supplied object from local extras; progress is read from it only when it is an IMA
     * ContentProgressProvider, and any other type is ignored.
     */
    public Object mContentProgressProvider;
    private Integer mVideoMute = 1;//0-false 1-true
    private Integer mUICountDown = 1;//0-false 1-true
    /**
     * Load timeout in milliseconds, 8000 by default; initRequestParams replaces it only with a
     * positive Integer.
     */
    private int mLoadVideoTimeout = 8 * 1000;
    /**
     * Defaults to 0 and, together with video_protocol, decides whether the loader preloads.
     */
    private int preloadStatus;
    /**
     * Defaults to 0 when the server sends no value; the value 2 moves the load-success report from
     * the IMA LOADED event to onAdLoadSuccess.
     */
    private int video_protocol;
    private String id;
    private String networkName;
    private Object tpVideoPlayerObj;
    /**
     * One-shot guards that are never reset in this class, so a reused adapter instance reports
     * shown and clicked at most once.
     */
    private boolean isShown;
    private boolean isClicked;

    public BrinerixMediaVideo() {

    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a load listener no result could be delivered, so nothing is loaded.
        if (null == mLoadAdapterListener) return;

        // Only these three player types go on; TPVideoPlayerListener passes this check but is
        // rejected later in CreateAdsLoader, after SDK init.
        if (mVideoObject == null
                || !(mVideoObject instanceof TPVideoAdPlayer
                || mVideoObject instanceof VideoAdPlayer
                || mVideoObject instanceof TPVideoPlayerListener)) {
            TPError tpError = new TPError("Configuration Error Occurred. Please check your appID and placementIDs.");
            tpError.setErrorMessage("VideoObject not instanceof TPVideoAdPlayer");
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            return;
        }

        // The loader needs a container view, so an empty FrameLayout is supplied when the host
        // gives none.
        if (mAdContainerView == null)
            mAdContainerView = new FrameLayout(context);

        // This must run before the empty check, because it sets mURl and may rewrite it with extra
        // query parameters.
        initRequestParams(serverExtras, localExtras);
        if (TextUtils.isEmpty(mURl)) {
            TPError tpError = new TPError("Configuration Error Occurred. Please check your appID and placementIDs.");
            tpError.setErrorMessage("placemntId is Empty");
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            return;
        }
        // The loader is created only after SDK init succeeds; an init failure is reported to the
        // load listener with the SDK's error code and message.
        BrinerixInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess init Brinerix SDK : ");
                CreateAdsLoader(context);
            }

            @Override
            public void onFailed(String error, String message) {
                if (mLoadAdapterListener != null) {
                    Log.i(TAG, "loadFailed: errorCode: " + error + ", errorMsg: " + message);
                    TPError tpError = new TPError("Third-party network SDK failed to init");
                    tpError.setErrorCode(error);
                    tpError.setErrorMessage(message);
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }
        });
    }

    /**
     * Wraps the host player in a MediaAdPlayer, wires the option, event and ad listeners into a
     * new loader, and starts the load; the listeners must be set before loadAd so that no early
     * callback is missed.
     */
    private void CreateAdsLoader(Context context) {
        // The TPVideoAdPlayer check comes first, so an object that is both a TPVideoAdPlayer and a
        // TPVideoPlayerListener is still accepted.
        if (mVideoObject instanceof TPVideoAdPlayer) {
            mVideoPlayer = new BrinerixPlayerAdapter((TPVideoAdPlayer) mVideoObject);
            Log.i(TAG, "pass VideoObject is TPVideoAdPlayer: ");
        } else if (mVideoObject instanceof TPVideoPlayerListener) {
            TPError tpError = new TPError("Third-party network failed to provide an ad.");
            tpError.setErrorMessage("BrineRix can't get createAdDisplayContainer，not support");
            Log.i(TAG, "BrineRix can't get createAdDisplayContainer，not support ");
            if (mLoadAdapterListener != null)
                mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            return;
        } else {
            mVideoPlayer = new BrinerixVideoAdPlayer((VideoAdPlayer) mVideoObject);
            Log.i(TAG, "pass VideoObject is VideoAdPlayer : ");
        }

        // Reports the content progress of the provider the host passed as "ima_content_provider",
        // or without one the ad player's own progress. A missing player, or any exception while
        // reading either, yields VIDEO_TIME_NOT_READY.
        MediaContentProgressProvider contentProgressProvider = new MediaContentProgressProvider() {
            @Override
            public MediaProgressUpdate getContentProgress() {
                if (mVideoPlayer == null) return MediaProgressUpdate.VIDEO_TIME_NOT_READY;
                try {
                    if (mContentProgressProvider instanceof ContentProgressProvider) {
                        VideoProgressUpdate contentProgress = ((ContentProgressProvider) mContentProgressProvider).getContentProgress();
                        return new MediaProgressUpdate(contentProgress.getCurrentTimeMs(), contentProgress.getDurationMs());
                    }
                    MediaProgressUpdate videoProgressUpdate = mVideoPlayer.getAdProgress();
                    return new MediaProgressUpdate(videoProgressUpdate.getCurrentTimeMs(), videoProgressUpdate.getDurationMs());
                } catch (Throwable e) {
                    return MediaProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            }
        };

        // Preloading is turned off only when preloadStatus is 0 and video_protocol is 2; for
        // example preloadStatus 0 with protocol 1 gives true, and preloadStatus 1 with protocol 2
        // also gives true.
        boolean videopreload = false;
        if (preloadStatus != 0 || video_protocol != 2)
            videopreload = true;

        Log.i(TAG, "CreateAdsLoader video_protocol: " + video_protocol + ", videopreload :" + videopreload);
        // mVideoMute and mUICountDown turn into booleans only when they equal 1, so 0 or any other
        // integer means unmuted and no countdown.
        mMediaAdLoader = new BeesMediaAdLoader.Builder(context, mURl)
                .setMuted(mVideoMute == 1)
                .setPreload(videopreload)
                .setLanguage(mLocalLanguage)
                .setLoadTimeout(mLoadVideoTimeout)
                .setCountdown(mUICountDown == 1)
                .setAdLabel(false)
                .setContentProgressProvider(contentProgressProvider)
                .build();
        // The SDK passes its IMA settings objects as Object; only the rendering settings are
        // changed here, and the other two are logged when they have the expected IMA type.
        mMediaAdLoader.setAdOptionsCallback(new BeesMediaAdOptionsCallback() {
            @Override
            public void onAdsSetting(Object imaSdkSetting) {
                if (imaSdkSetting instanceof ImaSdkSettings) {
                    Log.d(TAG, "ImaSdkSetting: " + imaSdkSetting);
                }
            }

            @Override
            public void onAdsRequest(Object adsRequest) {
                if (adsRequest instanceof AdsRequest) {
                    Log.d(TAG, "AdsRequest: " + adsRequest);
                }
            }

            @Override
            public void onAdsRender(Object adsRenderingSettings) {
                if (adsRenderingSettings instanceof AdsRenderingSettings) {
                    AdsRenderingSettings settings = (AdsRenderingSettings) adsRenderingSettings;
                    // An empty UI element set leaves IMA with no overlay elements, and this
                    // happens for any value other than 1.
                    if (mUICountDown != 1) {
                        // Hide the countdown and other IMA UI elements
                        settings.setUiElements(new HashSet<>());
                    }
                    Log.d(TAG, "onAdsRender: " + settings);
                }
            }
        });
        // Receives raw IMA events; events of any other type are dropped without being forwarded.
        mMediaAdLoader.setAdEventListener(adEvent -> {
            if (adEvent instanceof AdEvent) {
                AdEvent event = (AdEvent) adEvent;
                if (mMediaAdLoader == null) {
                    TPError tpError = new TPError("Unspecified error.");
                    tpError.setErrorMessage("onAdLoadSuccess,but mediaAdLoader == null");
                    Log.i(TAG, "onAdLoadSuccess,but mediaAdLoader == null");
                    if (mLoadAdapterListener != null)
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    return;
                }

                // When video_protocol is not 2 the load is reported here, wrapping whatever
                // mBeesMediaVideo holds at this moment, which is null if LOADED arrives before
                // onAdLoadSuccess.
                if (event.getType() == AdEvent.AdEventType.LOADED) {
                    if (mLoadAdapterListener != null && video_protocol != 2) {
                        Log.i(TAG, "LOADED onAdLoadSuccess: ");
                        mBrinerixMediaVideoAd = new BrinerixMediaVideoAd(mBeesMediaVideo, tpVideoPlayerObj);
                        mLoadAdapterListener.loadAdapterLoaded(mBrinerixMediaVideoAd);
                    }
                }

                // Every IMA event, LOADED included, is forwarded after the load handling above, so
                // the host sees LOADED after loadAdapterLoaded has been called.
                if (onIMAEventListener != null)
                    onIMAEventListener.onEvent(event);
            }
        });
        // Receives the SDK's load result and playback lifecycle and maps each one onto the
        // matching TradPlus load or show listener call.
        mMediaAdLoader.setAdListener(new BeesMediaAdListener() {
            @Override
            public void onAdLoadSuccess(BeesMediaAd beesMediaAd) {
                if (null == beesMediaAd) {
                    TPError tpError = new TPError("Unspecified error.");
                    tpError.setErrorMessage("onAdLoadSuccess,but beesMediaVideo == null");
                    Log.i(TAG, "onAdLoadSuccess,but beesMediaVideo == null");
                    if (mLoadAdapterListener != null)
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    return;
                }

                Log.i(TAG, "onAdLoadSuccess: ");
                // Stored in every case so that the LOADED event branch can wrap it when
                // video_protocol is not 2.
                mBeesMediaVideo = beesMediaAd;
                // With protocol 2 the load is reported directly here and the LOADED event branch
                // is skipped, so loadAdapterLoaded is called once on either path.
                if (mLoadAdapterListener != null && video_protocol == 2) {
                    Log.i(TAG, "onAdLoadSuccess: ");
                    mBrinerixMediaVideoAd = new BrinerixMediaVideoAd(beesMediaAd, tpVideoPlayerObj);
                    mLoadAdapterListener.loadAdapterLoaded(mBrinerixMediaVideoAd);
                }
            }


            @Override
            public void onAdLoadFailed(AdsError error) {
                // A null SDK error still fails the load, with only the generic message and no
                // code.
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                if (null != error) {
                    int errorCode = error.getErrorCode();
                    String errorMessage = error.getErrorMessage();
                    tpError.setErrorCode(errorCode + "");
                    tpError.setErrorMessage(errorMessage);
                    Log.i(TAG, "onAdLoadFailed errorCode: " + errorCode + ", message: " + errorMessage);
                } else {
                    Log.i(TAG, "onAdLoadFailed: ");
                }

                if (mLoadAdapterListener != null)
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            }

            @Override
            public void onAdStarted() {
                Log.i(TAG, "onAdStarted: ");
                // onAdVideoStart fires on every start, while onAdShown fires only on the first
                // start of this adapter instance.
                if (mShowListener != null) {
                    mShowListener.onAdVideoStart();
                    if (!isShown) {
                        isShown = true;
                        mShowListener.onAdShown();
                    }
                }
            }

            @Override
            public void onAdPaused() {
                Log.i(TAG, "onAdPaused: ");
                if (mShowListener != null) {
                    mShowListener.onAdPause();
                }
            }

            @Override
            public void onAdResumed() {
                Log.i(TAG, "onAdResumed: ");
                if (mShowListener != null) {
                    mShowListener.onAdResume();
                }

            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");
                // Completion of a single ad reports both the video end and a close, and
                // onAdAllCompleted adds nothing beyond a log line.
                if (mShowListener != null) {
                    mShowListener.onAdVideoEnd();
                    mShowListener.onAdClosed();
                }
            }

            @Override
            public void onAdAllCompleted() {
                Log.i(TAG, "onAdAllCompleted: ");
            }


            @Override
            public void onAdError(AdsError adsError) {
                Log.i(TAG, "onAdError: ");
                // A playback error goes to onAdVideoError on the show listener, with the SDK's
                // numeric code turned into a string.
                int errorCode = adsError.getErrorCode();
                String errorMessage = adsError.getErrorMessage();
                TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                tpError.setErrorCode(errorCode + "");
                tpError.setErrorMessage(errorMessage);
                Log.i(TAG, "onAdDisplayFailed errorCode: " + errorCode + ", errorMessage:" + errorMessage);
                if (mShowListener != null)
                    mShowListener.onAdVideoError(tpError);
            }

            @Override
            public void onAdSkipped() {
                Log.i(TAG, "onAdSkipped: ");
                if (mShowListener != null) {
                    mShowListener.onAdSkiped();
                }
            }

            @Override
            public void onAdTapped() {
                Log.i(TAG, "onAdTapped: ");
                if (mShowListener != null) {
                    mShowListener.onAdTapped();
                }
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "onAdClicked: ");
                // Repeat clicks after the first one are only logged.
                if (mShowListener != null && !isClicked) {
                    isClicked = true;
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdProgress(long position, long duration) {
                Log.i(TAG, "onAdProgress: ");
                if (mShowListener != null) {
                    mShowListener.onAdProgress(position, duration);
                }
            }

            @Override
            public void onContentPause() {
                Log.i(TAG, "onContentPause: ");
            }

            @Override
            public void onContentResume() {
                Log.i(TAG, "onContentResume: ");
            }

        });
        // Starts loading into the container with the wrapped player, and the result comes back
        // through the listeners set above.
        mMediaAdLoader.loadAd(mAdContainerView, mVideoPlayer);
    }

    @Override
    public boolean isReady() {
        // Reports not ready until CreateAdsLoader has built a loader, which happens only after a
        // successful SDK init.
        return mMediaAdLoader == null ? false : mMediaAdLoader.isReady();
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getNetworkVersion() {
        // Returns a fixed version string that is not read from the SDK.
        return "2.0.5";
    }

    /**
     * Fills the request fields from both maps; server extras are read first because the URL
     * rewrite at the end needs mURl and id.
     */
    private void initRequestParams(Map<String, String> serviceExtras, Map<String, Object> localExtras) {
        if (null != serviceExtras && serviceExtras.size() > 0) {
            String placementId = serviceExtras.get("placementId");
            id = serviceExtras.get("id");
            networkName = serviceExtras.get("name");

            mURl = placementId;

            // A non-numeric video_protocol makes parseInt throw NumberFormatException, which this
            // method does not catch, so it leaves loadCustomAd.
            if (serviceExtras.containsKey("video_protocol"))
                video_protocol = Integer.parseInt(serviceExtras.get("video_protocol"));
        }

        if (null != localExtras && localExtras.size() > 0) {
            if (localExtras.containsKey("ima_setting_language")) {
                Object language = localExtras.get("ima_setting_language");
                if (language instanceof String) {
                    mLocalLanguage = (String) language;
                    Log.i(TAG, "LocalLanguage: " + mLocalLanguage);
                }
            }

            if (localExtras.containsKey("ima_content_provider")) {
                mContentProgressProvider = localExtras.get("ima_content_provider");
                Log.i(TAG, "mContentProgressProvider: " + mContentProgressProvider);
            }


            if (localExtras.containsKey("ima_preload")) {
                Object value = localExtras.get("ima_preload");
                // Each local option is applied only when its value is an Integer or String as
                // checked, and values of any other type keep the defaults.
                if (value instanceof Integer) {
                    preloadStatus = (Integer) value;
                    Log.i(TAG, "preloadStatus: " + preloadStatus);
                }
            }

            if (localExtras.containsKey("video_mute")) {
                Object videoMute = localExtras.get("video_mute");
                if (videoMute instanceof Integer) {
                    mVideoMute = (Integer) videoMute;
                    Log.i(TAG, "VideoMute: " + (mVideoMute == 1));
                }
            }

            if (localExtras.containsKey("ima_ui_countdown")) {
                Object uiCountDown = localExtras.get("ima_ui_countdown");
                if (uiCountDown instanceof Integer) {
                    mUICountDown = (Integer) uiCountDown;
                    Log.i(TAG, "UICountDown: " + (mUICountDown == 1));
                }
            }

            if (localExtras.containsKey("ima_load_video_timeout")) {
                Object loadVideoTimeout = localExtras.get("ima_load_video_timeout");
                if (loadVideoTimeout instanceof Integer) {
                    int timeout = (int) loadVideoTimeout;
                    // Zero or a negative timeout keeps the previous value of 8000 ms.
                    if (timeout > 0) {
                        mLoadVideoTimeout = timeout;
                        Log.i(TAG, "LoadVideoTimeout: " + mLoadVideoTimeout);
                    }
                }
            }

            // Rewriting happens only when a placement URL exists; empty or absent server extras
            // leave mURl null and skip this step.
            Object urlParameters = localExtras.get("ima_url_parameters");
            if (urlParameters != null && !TextUtils.isEmpty(mURl))
                setCustomPlatForm(urlParameters, mURl);
        }
    }

    /**
     * Merges host-supplied query parameters into the ad tag URL and writes the result back to
     * mURl. Example: tag base?a=1 with parameters {b=2} gives base?a=1&b=2 or base?b=2&a=1, since
     * the order follows HashMap iteration.
     */
    private void setCustomPlatForm(Object urlParameters, String adTagUrl) {
        HashMap<String, Object> queryParams = new HashMap<>();
        try {
            String urls = "";
            // Only the text before the first '?' is kept as the base, and only the text between
            // the first and second '?' is parsed as the query.
            String[] split_adtag = adTagUrl.split("\\?");
            if (split_adtag.length >= 2) {
                urls = split_adtag[0];
                queryParams = splitUrl(split_adtag[1], queryParams);
            } else if (split_adtag.length >= 1) {
                urls = split_adtag[0];
            }

            // A platform_<id> entry takes priority, and when it exists only that nested map is
            // merged, with keys and values trimmed and existing keys overwritten.
            if (((Map) urlParameters).containsKey("platform_" + id)) {
                if (((Map) urlParameters).containsKey("platform_" + id)) {
                    Map<String, String> platform = (Map<String, String>) ((Map) urlParameters).get("platform_" + id);
                    Set<Map.Entry<String, String>> entries = platform.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        queryParams.put(entry.getKey().trim(), entry.getValue().trim());
                    }
                }
            } else {
                // Without a platform entry, each top-level String value is merged after trimming
                // and values of other types are skipped.
                Set<Map.Entry<String, Object>> entries = ((Map) urlParameters).entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    String key = entry.getKey().trim();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        queryParams.put(key, ((String) value).trim());
                    }
                }
            }

            // The string is rebuilt from the merged map joined with '&'; values are not
            // URL-encoded, so they are added as given.
            String splitUrl = "";
            Set<Map.Entry<String, Object>> entries = queryParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String addstr = entry.getKey() + "=" + entry.getValue();
                if (TextUtils.isEmpty(splitUrl)) {
                    splitUrl = addstr;
                } else {
                    splitUrl = splitUrl + "&" + addstr;
                }
                LogUtil.ownShow("splitUrl: " + splitUrl, "TradPlusAd");
            }

            // With no original query and nothing merged, the URL ends in a bare '?'.
            mURl = urls + "?" + splitUrl;

            Log.i(TAG, "分平台传参 setCustomPlatForm mURl: " + mURl);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Parses a query string into the given map and returns that same map; a pair without '=' maps
     * its key to an empty value, and a later duplicate key replaces an earlier one.
     */
    private HashMap<String, Object> splitUrl(String url, HashMap<String, Object> queryParams) {

        String[] split_adtag = url.split("&");
        for (int i = 0; i < split_adtag.length; i++) {
            String key = "";
            String value = "";
            // Only the text between the first and second '=' becomes the value, so a=b=c stores a
            // mapped to b.
            if (split_adtag[i].split("=").length >= 2) {
                key = split_adtag[i].split("=")[0];
                value = split_adtag[i].split("=")[1];
            } else if (split_adtag[i].split("=").length >= 1) {
                key = split_adtag[i].split("=")[0];
                value = "";
            }
            queryParams.put(key, value);
            LogUtil.ownShow("objectObjectHashMap === " + queryParams, "TradPlusAd");
        }

        return queryParams;

    }


}
