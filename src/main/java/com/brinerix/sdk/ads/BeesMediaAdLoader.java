package com.brinerix.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.brinerix.sdk.ads.media.internal.MediaAdEventListener;
import com.brinerix.sdk.ads.media.internal.MediaAdsManager;
import com.brinerix.sdk.listener.BeesMediaAdListener;
import com.brinerix.sdk.listener.BeesMediaAdOptionsCallback;

import java.util.Collections;

import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.ad.media.MediaAdPlayer;
import org.tellevo.ads.core.ad.media.MediaContentProgressProvider;

/**
 * 贴片视频广告 (in-stream video ad). Built from an ad tag URL with Builder; loadAd requests the ad
 * and plays it through the app's MediaAdPlayer.
 */
public final class BeesMediaAdLoader {
    @NonNull
    private final MediaAdsManager adsManager;

    private BeesMediaAdLoader(@NonNull Builder builder) {
        // The public builder takes no waterfall, so the tag's own ad unit is the only one tried.
        this.adsManager = new MediaAdsManager(builder.context, builder.adTagUrl,
                Collections.emptyMap(), builder);
    }

    /**
     * 广告回调监听
     */
    public void setAdListener(@Nullable BeesMediaAdListener listener) {
        adsManager.setListener(listener);
    }

    /**
     * Receives every IMA AdEvent of the ad, after the ad listener has been told.
     */
    public void setAdEventListener(@Nullable MediaAdEventListener listener) {
        adsManager.setAdEventListener(listener);
    }

    public void setAdOptionsCallback(@Nullable BeesMediaAdOptionsCallback callback) {
        adsManager.setAdOptionsCallback(callback);
    }

    /**
     * 加载
     * @param container 广告容器
     * @param player 播放广告视频的播放器
     */
    @UiThread
    public void loadAd(@NonNull ViewGroup container, @NonNull MediaAdPlayer player) {
        adsManager.load(container, player);
    }

    /**
     * 是否有广告
     */
    public boolean isReady() {
        return adsManager.isReady();
    }

    /**
     * 销毁
     */
    public void destroy() {
        adsManager.destroy();
    }

    public static final class Builder {
        @NonNull
        private final Context context;
        @NonNull
        private final String adTagUrl;
        private boolean muted;
        private boolean preload = true;
        @Nullable
        private String language;
        private int loadTimeout;
        private boolean countdown = true;
        private boolean adLabel = true;
        @Nullable
        private MediaContentProgressProvider contentProgressProvider;

        public Builder(@NonNull Context context, @NonNull String adTagUrl) {
            this.context = AdsUtils.checkNotNull(context, "Context cannot be null.");
            this.adTagUrl = AdsUtils.checkNotEmpty(adTagUrl, "AdTagUrl cannot be null.");
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * Loads the ad video on the player before BeesMediaAd.start.
         */
        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        /**
         * Language of the ad UI, e.g. "en"; null keeps IMA's default.
         */
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        /**
         * Time in ms the ad video may take to load; 0 or less keeps IMA's default.
         */
        public Builder setLoadTimeout(int loadTimeout) {
            this.loadTimeout = loadTimeout;
            return this;
        }

        /**
         * Shows IMA's countdown over the ad.
         */
        public Builder setCountdown(boolean countdown) {
            this.countdown = countdown;
            return this;
        }

        /**
         * Shows IMA's ad attribution label over the ad.
         */
        public Builder setAdLabel(boolean adLabel) {
            this.adLabel = adLabel;
            return this;
        }

        public Builder setContentProgressProvider(@Nullable MediaContentProgressProvider provider) {
            this.contentProgressProvider = provider;
            return this;
        }

        public boolean isMuted() {
            return muted;
        }

        public boolean isPreload() {
            return preload;
        }

        @Nullable
        public String getLanguage() {
            return language;
        }

        public int getLoadTimeout() {
            return loadTimeout;
        }

        public boolean isCountdown() {
            return countdown;
        }

        public boolean isAdLabel() {
            return adLabel;
        }

        @Nullable
        public MediaContentProgressProvider getContentProgressProvider() {
            return contentProgressProvider;
        }

        public BeesMediaAdLoader build() {
            return new BeesMediaAdLoader(this);
        }
    }
}
