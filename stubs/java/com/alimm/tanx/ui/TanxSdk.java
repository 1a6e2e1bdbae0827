// Stand-in for the Tanx SDK's entry point (not the real SDK): init with an app id, then
// getSDKManager().createAdLoader(..) makes loaders.
package com.alimm.tanx.ui;

import android.content.Context;
import android.text.TextUtils;

import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.loader.TanxAdLoader;

public final class TanxSdk {
    private static final SdkManager sManager = new SdkManager();
    private static volatile String sAppId;

    private TanxSdk() {
    }

    /** Answers once, later, on the main thread; an empty app id fails. */
    public static void init(Context context, String appId, InitListener listener) {
        TanxAdLoader.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError(TanxAdLoader.ERROR_PARAM, "appId is empty");
                return;
            }
            sAppId = appId;
            listener.onSuccess();
        });
    }

    public static boolean isInited() {
        return sAppId != null;
    }

    public static SdkManager getSDKManager() {
        return sManager;
    }

    public interface InitListener {
        void onSuccess();

        void onError(int code, String msg);
    }

    public static final class SdkManager {
        public ITanxAdLoader createAdLoader(Context context) {
            return new TanxAdLoader(context);
        }
    }
}
