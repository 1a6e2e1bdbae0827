// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

/** The error of a load that did not fill. */
public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
