/*
 * Base for full-screen formats. load uses the screen's current width and height in dp as the
 * prebid size and waits for requestWithCallback to return the request with any bid targeting. It
 * then calls the subclass's doLoad with that request on the main thread.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Locale;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.internal.GoogleAdLoadListener;

public abstract class FullScreenAdLoader extends RtbAdLoader {

    public FullScreenAdLoader(Context context, AdsChannel channel, AdsFormat format, String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    /**
     * Final, so subclasses change only how the Google load is made, never the prebid step before
     * it.
     */
    public final void load(final GoogleAdLoadListener listener) {
        int screenWidthDp = getAppContext().getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = getAppContext().getResources().getConfiguration().screenHeightDp;
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", screenWidthDp, screenHeightDp));

        requestWithCallback(screenWidthDp, screenHeightDp, (adRequest, bidJson) -> {
            logAd("start request ad manager...");
            doLoad(adRequest, listener);
        });
    }

    /**
     * Implementations must report the outcome to the listener, because load itself never calls it.
     */
    protected abstract void doLoad(AdManagerAdRequest adRequest, GoogleAdLoadListener listener);
}
