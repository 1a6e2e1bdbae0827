// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api.player;

/** The app's content progress, given with the ads request. */
public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
