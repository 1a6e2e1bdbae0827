package org.tellevo.ads.core.ad.media;

/**
 * A position and a duration of a playing video, in milliseconds.
 */
public final class MediaProgressUpdate {
    /**
     * Reported while the video has no known position or duration yet.
     */
    public static final MediaProgressUpdate VIDEO_TIME_NOT_READY = new MediaProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public MediaProgressUpdate(long currentTimeMs, long durationMs) {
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
