// Stand-in for the Tanx SDK's video play options (not the real SDK).
package com.alimm.tanx.core.ad.ad.reward.model;

public class VideoParam {
    private final boolean mute;

    public VideoParam(boolean mute) {
        this.mute = mute;
    }
}
