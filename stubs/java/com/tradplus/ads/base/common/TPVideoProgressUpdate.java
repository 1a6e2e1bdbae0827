// Stand-in for the TradPlus SDK's TPVideoProgressUpdate (not the real SDK).
package com.tradplus.ads.base.common;

/**
 * A position and a duration of a playing video, in milliseconds; -1 while not known.
 */
public class TPVideoProgressUpdate {

    private final long currentTimeMs;
    private final long durationMs;

    public TPVideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
