// Stand-in for Google Mobile Ads (not the real SDK). Load, show and the user's click()/close()
// work as FullScreenAd describes.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class AppOpenAd extends FullScreenAd {

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AppOpenAdLoadCallback callback) {
        deliver(new AppOpenAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        present(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
