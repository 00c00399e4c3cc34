package com.naver.plug.cafe.api.requests;

/**
 * The likes ("reactions") of an article.
 */
public class ReactionRequest {

    /**
     * The article's like count, and whether this user likes it.
     */
    public static class Reaction {
        public int count;
        public boolean isReacted;
    }
}
