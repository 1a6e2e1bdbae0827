package org.tellevo.ads.core.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that loads and shows site ads. The page talks to the SDK through JavaScript
 * interfaces, so script is on.
 */
public class SiteWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SiteWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
