package org.tellevo.ads.core.ad.media;

/**
 * Tells the ad SDK how far the app's content video has played, so ads can be placed in it.
 */
public interface MediaContentProgressProvider {

    MediaProgressUpdate getContentProgress();
}
