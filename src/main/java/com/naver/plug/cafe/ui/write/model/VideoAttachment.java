package com.naver.plug.cafe.ui.write.model;

/**
 * A video in an article's body, kept as a video file on the device.
 */
public class VideoAttachment {
    private final String path;
    private final long durationMillis;

    public VideoAttachment(String path, long durationMillis) {
        this.path = path;
        this.durationMillis = durationMillis;
    }

    public String getPath() {
        return path;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
