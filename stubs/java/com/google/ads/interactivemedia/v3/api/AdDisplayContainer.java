// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Where ads are shown: the app's container and its ad player. */
public final class AdDisplayContainer {
    final ViewGroup container;
    final VideoAdPlayer player;

    AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        this.container = container;
        this.player = player;
    }
}
