// Stand-in for the TradPlus SDK's TPNativeAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.nativead;

import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Base of a native adapter: the loaded ad reaches the host through downloadAndCallback.
 */
public abstract class TPNativeAdapter extends TPBaseAdapter {

    /**
     * Reports the loaded ad to the host. When asked, the ad's images are fetched first, off the
     * main thread; the result is then reported on the main thread, a failed fetch as no fill.
     */
    public void downloadAndCallback(TPBaseAd ad, boolean downloadImages) {
        if (!downloadImages) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoaded(ad);
            }
            return;
        }
        ArrayList<String> urls = new ArrayList<>(ad.getDownloadImgUrls());
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String failure = null;
            for (String url : urls) {
                try {
                    fetch(url);
                } catch (Exception e) {
                    failure = "download " + url + " failed: " + e;
                    break;
                }
            }
            final String error = failure;
            main.post(() -> {
                if (mLoadAdapterListener == null) {
                    return;
                }
                if (error == null) {
                    mLoadAdapterListener.loadAdapterLoaded(ad);
                } else {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorMessage(error);
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            });
        }).start();
    }

    private static void fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                while (in.read(buffer) != -1) {
                    // the host caches the image; the stand-in only checks it can be fetched
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A native ad is handed over loaded through downloadAndCallback; the host keeps no ready
     * state for it in the adapter.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    public interface onDislikeListener {
        void onAdCloseButtonClick(String reason);
    }
}
