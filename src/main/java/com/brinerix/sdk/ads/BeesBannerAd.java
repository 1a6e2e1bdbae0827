/*
 * Hosts a banner ad inside a FrameLayout. The caller sets the ad unit id and size, then calls
 * loadAd, which on the main thread creates a BannerAdsManager once and asks it to load. The
 * manager hands each rendered view to addBannerView and reports events to adsListener, which
 * forwards them to the caller's listener. Background color and alpha set on this view are
 * redirected to a placeholder and to banner views, while the container itself stays transparent.
 * destroy drops the listener and the manager, so a later loadAd starts with a new manager.
 */
package com.brinerix.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinerix.sdk.listener.BeesBannerAdListener;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.manager.banner.BannerAdsManager;
import org.tellevo.ads.core.manager.banner.BannerSize;

/**
 * 广告
 */
public final class BeesBannerAd extends FrameLayout {

    private String adUnitId;
    private BannerSize adSize;
    /**
     * Zero, which is transparent, until setBackgroundColor runs; it is applied to each banner view
     * as that view is added.
     */
    private int backgroundColor;
    /**
     * Created by the first loadAd and reused by later ones until destroy clears it.
     */
    private BannerAdsManager adsManager;
    private BeesBannerAdListener listener;

    /**
     * Stays null in edit mode, which is why setAlpha and setBackgroundColor check it.
     */
    private View placeholderView;

    public BeesBannerAd(Context context) {
        this(context, null);
    }

    public BeesBannerAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeesBannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            showEditModePlaceholder(context);
        } else {
            initPlaceholderView();
        }
    }

    private void showEditModePlaceholder(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.rgb(220, 220, 220));
        textView.setTextColor(Color.BLACK);
        textView.setText("Bees Ads");
        textView.setGravity(Gravity.CENTER);
        addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initPlaceholderView() {
        placeholderView = new View(getContext().getApplicationContext());
        placeholderView.setBackgroundColor(Color.TRANSPARENT);
        addView(placeholderView);
        placeholderView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A color background from the layout is read back through the overridden
        // setBackgroundColor, so it lands in backgroundColor and on the placeholder. super then
        // clears the container's own background, which the override never touches.
        if (getBackground() instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    private void addBannerView(final View ad) {
        if (adsManager != null) {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, view=%s) start add banner view to container...", adsManager.getAdUnitId(), ad);
        }
        // Also removes the placeholder and any earlier banner, so the new ad becomes the only
        // child.
        removeAllViews();

        if (ad.getParent() != null && ad.getParent() instanceof ViewGroup) {
            //需要先将广告View从父布局中移除，否则下次展示会抛出异常
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ad.setBackgroundColor(backgroundColor);
        ad.setTag("wgt_ads");
        addView(ad, 0, layoutParams);
    }

    public void destroy() {
        // The listener is cleared before the manager is destroyed, so events the manager emits
        // during or after destroy reach no caller.
        TaskManager.getInstance().runMainThread(() -> {
            listener = null;
            if (adsManager != null) {
                AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s) start destroy...", adsManager.getAdUnitId());
                adsManager.destroy();
                adsManager = null;
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public BannerSize getBannerSize() {
        return adSize;
    }

    public void loadAd() {
        Context context = getContext();
        // These checks run on the calling thread, before any work is posted.
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        AdsUtils.checkNotEmpty(adUnitId, "AdUnitId cannot be null.");
        AdsUtils.checkNotNull(adSize, "AdSize cannot be null.");
        AdsLog.dTag("BeesBannerAd", "Ad(context=%s, adUnitId=%s, adSize=%s) start loading...", getContext(), adUnitId, adSize);
        TaskManager.getInstance().runMainThread(() -> {
            // A setAdUnitId or setAdSize after the first load does not reach an existing manager.
            // For example, load with "x", then set "y" and load again: the manager still serves
            // "x" until destroy clears it.
            if (adsManager == null) {
                //核心业务
                adsManager = new BannerAdsManager(context, adUnitId, adSize, BeesBannerAd.this::addBannerView);
                adsManager.setListener(adsListener);
            }
            adsManager.loadAd();
        });
    }

    public void pause() {
        TaskManager.getInstance().runMainThread(() -> {
            if (adsManager != null) {
                AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, action=pause)", adsManager.getAdUnitId());
                adsManager.pause();
            }
        });
    }

    public void resume() {
        TaskManager.getInstance().runMainThread(() -> {
            if (adsManager != null) {
                AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, action=resume)", adsManager.getAdUnitId());
                adsManager.resume();
            }
        });
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAlpha(float alpha) {
        // Does not call super, so the container keeps its own alpha and only the placeholder
        // changes.
        if (placeholderView != null) {
            placeholderView.setAlpha(alpha);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super. The color is stored for banners added later and applied to the
        // placeholder, while a banner already in place keeps its color.
        backgroundColor = color;
        if (placeholderView != null) {
            placeholderView.setBackgroundColor(color);
        }
    }

    public void setListener(BeesBannerAdListener listener) {
        // The field is written inside a main-thread task, as it is in destroy, which clears it.
        TaskManager.getInstance().runMainThread(() -> {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s) setListener=%s", adUnitId, listener);
            this.listener = listener;
        });
    }

    /**
     * One instance per view, registered with the manager when the manager is created. Each
     * callback logs and forwards only if a listener is set, so events after destroy are dropped.
     */
    private final AdsListener adsListener = new AdsAdapterListener() {

        @Override
        public void onAdClicked() {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, callback=onAdClicked)", adUnitId);
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, callback=onAdDisplayFailed)", adUnitId);
            if (listener != null) {
                listener.onAdDisplayFailed(error);
            }
        }

        @Override
        public void onAdDisplayed() {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, callback=onAdDisplayed)", adUnitId);
            if (listener != null) {
                listener.onAdDisplayed();
            }
        }

        @Override
        public void onAdLoadFailed(AdsError error) {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, callback=onAdLoadFailed)", adUnitId);
            if (listener != null) {
                listener.onAdLoadFailed(error);
            }
        }

        @Override
        public void onAdLoaded() {
            AdsLog.dTag("BeesBannerAd", "Ad(adUnitId=%s, callback=onAdLoaded)", adUnitId);
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };
}
