package com.naver.plug.cafe.ui.write.model;

/**
 * A picture in an article's body, kept as an image file on the device.
 */
public class ImageAttachment {
    private final String path;

    public ImageAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
