/*
 * Loads a native ad through the Google Mobile Ads SDK after a bid request, and turns what the SDK
 * serves into a BeesNativeAdImpl for the caller's AdLoadListener. load asks the base class for a
 * request and a bid response. It stores a native bid in NativeIdCache and puts the cache id into
 * the Ad Manager targeting. buildAdLoader then registers a listener for plain native ads and, when
 * the bid names a custom format, one for that format too. A served custom-format ad brings the
 * cache id back and is rebuilt from the cached bid, while a plain native ad is read directly; both
 * conversions need the weakly held Context.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdBid;
import org.tellevo.ads.core.internal.AdLoadListener;
import org.tellevo.ads.core.internal.LoadedNativeAd;
import org.tellevo.ads.core.internal.CacheIdHelper;
import org.tellevo.ads.core.internal.MediaContentView;
import org.tellevo.ads.core.internal.NativeIdCache;
import org.tellevo.ads.core.internal.ServerNativeAd;
import org.tellevo.ads.core.manager.nativead.AdMobNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.NativeAdImage;
import org.tellevo.ads.core.manager.nativead.ServerNativeAdImpl;

final public class NativeAdLoader extends RtbAdLoader {

    /**
     * Context held weakly. toNativeAdImpl and toServerNativeAdImpl read it at conversion time and
     * return null once it has been collected, which the listeners report as an internal error. The
     * raw type means each get needs a cast.
     */
    private final WeakReference contextRef;

    public NativeAdLoader(Context context,
                          AdsChannel adsChannel,
                          AdsFormat adsFormat,
                          String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
        this.contextRef = new WeakReference(context);
    }

    /**
     * Requests a native ad; a native bid puts its cache id into the request targeting.
     *
     * @param callback -  callback
     */
    public void load(final AdLoadListener callback) {

        logAd("start request ad ...");
        // The two zero arguments go unchanged to the base request. The lambda receives the Ad
        // Manager request to send and the raw bid response, which may not parse into a bid.
        requestWithCallback(0, 0, (request, response) -> {

            String customFormatId = null;
            logAd("start request ad manager...");
            AdBid adBid = AdBid.fromJson(response);

            // Only a native bid with markup takes the custom path. Any other result, including a
            // null bid when parsing fails, leaves customFormatId null and the targeting untouched,
            // so only the plain native listener is registered.
            if (adBid != null && adBid.getMarkup() != null && adBid.getFormat() == AdsFormat.NATIVE) {
                customFormatId = getCustomFormatId(adBid);
                // The full bid JSON stays in the cache and only its id goes out in the request.
                // The served custom-format ad returns that id under the same key ba_app_cache_id,
                // which buildAdLoader reads to find the bid again.
                String cacheId = NativeIdCache.getInstance().save(adBid.getRawJson());
                request.getCustomTargeting().putString("ba_app_cache_id", cacheId);
                logAd("target: " + request.getCustomTargeting());
            }

            // Runs on both paths, so an ad request is sent whether or not a native bid came back.
            loadNativeAd(request, customFormatId, callback);
        });
    }

    private void loadNativeAd(AdManagerAdRequest adRequest, String customFormatId, AdLoadListener callback) {

        // Each call builds a fresh AdLoader and listener set bound to this call's callback.
        AdLoader adLoader = buildAdLoader(customFormatId, callback);
        adLoader.loadAd(adRequest);
    }

    private String getCustomFormatId(AdBid aAdBid) {

        Map params = aAdBid.getExtension().getParams();

        // Only a String value counts. A missing key or a value of another type gives null, which
        // buildAdLoader treats like a blank id, so no custom format is registered.
        if (params.containsKey("custom_format_id") && params.get("custom_format_id") instanceof String) {
            return (String) params.get("custom_format_id");
        }

        return null;
    }

    private AdLoader buildAdLoader(String customFormatId, AdLoadListener callback) {

        // The muted flag is read when the loader is built, so a later change does not affect this
        // request.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(isAdMuted()).build();
        NativeAdOptions adOptions = buildOptions(videoOptions);
        AdLoader.Builder builder = new AdLoader.Builder(getAppContext(), getAdUnitId());

        // isNotBlank rejects null as well as blank ids, so a custom format listener exists only
        // when the bid named a format.
        if (StringUtils.isNotBlank(customFormatId)) {
            AdsLog.dTag("AdsLoader", "native set custom format id: %s", customFormatId);
            NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener = aCustomFormatAd -> {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, native=%s)", getAdUnitId(), aCustomFormatAd.toString());
                BeesNativeAdImpl advAd = null;
                try {
                    // If the served ad has no such text, String.valueOf turns the null into the
                    // string "null" before the cache lookup.
                    CharSequence cacheId = aCustomFormatAd.getText("ba_app_cache_id");
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, callback=onCustomFormatAdLoaded, cacheId=%s)", getAdUnitId(), cacheId);
                    // The cache id from the served ad is resolved back to the stored bid. Any
                    // failure in lookup or conversion is caught, so it never escapes into the SDK
                    // callback and instead ends in onAdLoadFailed.
                    advAd = toServerNativeAdImpl(CacheIdHelper.fromCacheId(String.valueOf(cacheId)), aCustomFormatAd);
                } catch (Throwable e) {
                    AdsLog.eTag("AdsLoader", "handleAdServerAd has error: %s", e.getLocalizedMessage());
                }
                // advAd stays null when the lookup found no bid, when the context was collected,
                // or when conversion threw; all three end as the same internal error.
                if (advAd != null) {
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, listener=%s)", getAdUnitId(), callback);
                    callback.onAdLoaded(new LoadedNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), advAd));
                } else {
                    final AdsError e = AdsError.createInternalError();
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), e.getErrorMessage(), callback);
                    callback.onAdLoadFailed(e);
                }
            };

            // The null third argument registers no custom click handler for this format.
            builder.forCustomFormatAd(customFormatId, listener, null);
        }

        // Registered on every load, so a plain native ad is still handled when a custom format was
        // also requested.
        NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = aNativeAd -> {
            BeesNativeAdImpl advAd = null;
            AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onNativeAdLoaded, native=%s)", getAdUnitId(), aNativeAd.toString());
            try {
                advAd = toNativeAdImpl(aNativeAd);
            } catch (Throwable e) {
                AdsLog.eTag("AdsLoader", "handleAdManagerAd has error: %s", e.getLocalizedMessage());
            }
            // Null here means the context was collected or the conversion threw.
            if (advAd != null) {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onNativeAdLoaded, listener=%s)", getAdUnitId(), callback);
                callback.onAdLoaded(new LoadedNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), advAd));
            } else {
                final AdsError e = AdsError.createInternalError();
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), e.getErrorMessage(), callback);
                callback.onAdLoadFailed(e);
            }
        };

        // Forwards SDK lifecycle events to the callback. onAdLoadFailed can come from here with the
        // SDK message, or from either loaded listener with an internal error.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdClicked, listener=%s)", getAdUnitId(), callback);
                callback.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdClosed, listener=%s)", getAdUnitId(), callback);
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), loadAdError.getMessage(), callback);
                // Only the SDK's message text is carried into the AdsError; the LoadAdError code
                // is not passed on.
                callback.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdImpression, listener=%s)", getAdUnitId(), callback);
                callback.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdOpened, callback=%s)", getAdUnitId(), callback);
                callback.onAdOpened();
            }
        };

        // Any custom format is already on the builder; the native listener, lifecycle listener and
        // options are added to the same single loader.
        return builder
                .forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(adOptions)
                .build();
    }


    private NativeAdOptions buildOptions(VideoOptions videoOptions) {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        // One image and no URL-only image assets, so the SDK supplies drawables and toNativeAdImpl
        // reads only the first entry of the image list.
        builder.setRequestMultipleImages(false);
        builder.setReturnUrlsForImageAssets(false);
        builder.setAdChoicesPlacement(1);
        builder.setMediaAspectRatio(1);
        builder.setVideoOptions(videoOptions);
        return builder.build();
    }


    private BeesNativeAdImpl toNativeAdImpl(NativeAd aNativeAd) {

        // A collected context returns null before any work is done.
        Context context = (Context) contextRef.get();

        if (context == null) return null;
        AdsLog.iTag("AdsLoader", "Processed ad manager native ad. %s", context);

        NativeAdImage iconImage = null;
        NativeAd.Image icon = aNativeAd.getIcon();

        // The icon prefers the loaded drawable together with its URI. Without a drawable it falls
        // back to the URI alone, and with neither the icon is left out.
        if (icon != null) {
            Drawable drawable = icon.getDrawable();

            if (drawable != null) {
                AdsLog.iTag("AdsLoader", "Processed native icon image(width=%d, height=%d, uri=%s)", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), icon.getUri());
                iconImage = new NativeAdImage(icon.getDrawable(), icon.getUri());
            } else if (icon.getUri() != null) {
                AdsLog.iTag("AdsLoader", "Processed native icon image(uri=%s)", icon.getUri());
                iconImage = new NativeAdImage(icon.getUri());
            }
        } else {
            AdsLog.wTag("AdsLoader", "Skipping native icon, because icon is null.");
        }

        List<NativeAd.Image> images = aNativeAd.getImages();
        float mediaAspectRatio = 0f;
        View mediaView = null;
        MediaContent mediaContent = aNativeAd.getMediaContent();

        // Media content takes priority over the image list. Its own aspect ratio is used, and a
        // MediaContentView shows video or image alike; the video and main-image checks here only
        // log.
        if (mediaContent != null) {
            if (mediaContent.hasVideoContent()) {
                AdsLog.iTag("AdsLoader", "Processed native media video content.");
            } else {
                Drawable drawable = mediaContent.getMainImage();
                if (drawable != null) {
                    AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f) from media.", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()));
                } else {
                    AdsLog.wTag("AdsLoader", "Skipping native media image, because media image is null.");
                }
            }
            mediaAspectRatio = mediaContent.getAspectRatio();
            AdsLog.iTag("AdsLoader", "Processed native media aspect ratio: %f", mediaAspectRatio);
            MediaContentView contentView = new MediaContentView(context);
            contentView.setMediaContent(mediaContent);
            mediaView = contentView;

        } else if (!images.isEmpty()) {
            Drawable drawable = images.get(0).getDrawable();

            if (drawable != null) {
                mediaView = new ImageView(context);
                ((ImageView) mediaView).setImageDrawable(drawable);
                mediaAspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f) from images.", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), mediaAspectRatio);

            } else {
                AdsLog.wTag("AdsLoader", "Skipping native main, because images main is null.");
            }
        }

        BeesNativeAdImpl.Builder builder = new BeesNativeAdImpl.Builder("AdsLoader");
        builder.setCallToAction(aNativeAd.getCallToAction());
        builder.setTitle(aNativeAd.getHeadline());
        builder.setBody(aNativeAd.getBody());
        builder.setAdvertiser(aNativeAd.getAdvertiser());
        builder.setIconImage(iconImage);
        builder.setMediaView(mediaView);
        builder.setMediaAspectRatio(mediaAspectRatio);
        builder.setStarRating(aNativeAd.getStarRating());
        // The SDK ad is stored on the builder and is also handed to AdMobNativeAd together with
        // the context.
        builder.setAd(aNativeAd);
        return new AdMobNativeAd(context, aNativeAd, builder);
    }

    private BeesNativeAdImpl toServerNativeAdImpl(ServerNativeAd aServerNativeAd, NativeCustomFormatAd aCustomFormatAd) {

        // A null bid from the cache lookup, for example an unknown cache id, ends here as null.
        if (aServerNativeAd == null) return null;

        Context context = (Context) contextRef.get();

        if (context == null) return null;

        AdsLog.iTag("AdsLoader", "Processed ad server native ad.");
        NativeAdImage iconImage = null;
        ServerNativeAd.ImageInfo icon = aServerNativeAd.getIcon();

        // Unlike toNativeAdImpl, an icon without a drawable is kept with its URI even if that URI
        // is null.
        if (icon != null) {
            Drawable drawable = icon.getDrawable();

            if (drawable != null) {
                AdsLog.iTag("AdsLoader", "Processed native icon image(width=%d, height=%d, uri=%s)",
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), icon.getUri());
                iconImage = new NativeAdImage(icon.getDrawable(), icon.getUri());
            } else {
                AdsLog.iTag("AdsLoader", "Processed native icon image(uri=%s)", icon.getUri());
                iconImage = new NativeAdImage(icon.getUri());
            }
        }

        float mediaAspectRatio = 0f;
        View mediaView = null;
        ServerNativeAd.ImageInfo mainImage = aServerNativeAd.getMainImage();

        // The main image is used only when its drawable is loaded, with no URI fallback; otherwise
        // the ratio stays 0 and no media view is set. The ratio is width over height in float,
        // e.g. 1000 by 500 gives 2.0.
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();

            if (drawable != null) {
                mediaAspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                mediaView = new ImageView(context);
                ((ImageView) mediaView).setImageDrawable(drawable);
                AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f)", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), mediaAspectRatio);
            }
        }

        BeesNativeAdImpl.Builder builder = new BeesNativeAdImpl.Builder("AdsLoader");
        builder.setCallToAction(aServerNativeAd.getCallToAction());
        builder.setTitle(aServerNativeAd.getHeadline());
        builder.setBody(aServerNativeAd.getBody());
        builder.setAdvertiser(aServerNativeAd.getAdvertiser());
        builder.setIconImage(iconImage);
        builder.setMediaAspectRatio(mediaAspectRatio);
        builder.setStarRating(aServerNativeAd.getStarRating());
        // The SDK's custom-format ad is attached, while every creative field comes from the cached
        // bid.
        builder.setAd(aCustomFormatAd);

        if (mediaView != null) {
            builder.setMediaView(mediaView);
        }

        // ServerNativeAdImpl keeps the ServerNativeAd alongside the builder.
        return new ServerNativeAdImpl(aServerNativeAd, builder);
    }
}
