// Stand-in for the IMA SDK's VideoProgressUpdate: a video ad player's position and duration in ms.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    /** The progress of a player whose ad isn't ready yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
