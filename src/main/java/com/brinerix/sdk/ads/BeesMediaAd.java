package com.brinerix.sdk.ads;

/**
 * A loaded in-stream video ad, played through the MediaAdPlayer given to BeesMediaAdLoader.loadAd.
 * Playback is reported to the loader's BeesMediaAdListener.
 */
public abstract class BeesMediaAd {

    /**
     * Starts playing the ad; the content should pause on onContentPause.
     */
    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    /**
     * Stops the ad and releases it; it cannot be started again.
     */
    public abstract void destroy();
}
