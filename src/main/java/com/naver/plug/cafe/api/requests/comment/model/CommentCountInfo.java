package com.naver.plug.cafe.api.requests.comment.model;

/**
 * How many comments an article shows, replies included.
 */
public class CommentCountInfo {
    public int exposeCount;
}
