// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

/** Video options. The stand-in serves no video, so the options change nothing it serves. */
public final class VideoOptions {

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
