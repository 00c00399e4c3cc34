package com.naver.plug.cafe.api;

/**
 * Small answers of the Cafe API.
 */
public class Responses {

    /**
     * The cafe an article belongs to.
     */
    public static class CafeInfo {
        public String cafeType;
    }

    /**
     * The whole text of one comment, fetched by its content key.
     */
    public static class CommentText {
        public String result;
    }
}
