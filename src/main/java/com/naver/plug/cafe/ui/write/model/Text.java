package com.naver.plug.cafe.ui.write.model;

/**
 * A paragraph of text in an article's body.
 */
public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
