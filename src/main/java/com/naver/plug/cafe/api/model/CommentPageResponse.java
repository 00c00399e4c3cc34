package com.naver.plug.cafe.api.model;

import com.naver.plug.cafe.api.requests.comment.model.CommentPage;

/**
 * The Cafe API's answer to a comment page request.
 */
public class CommentPageResponse {
    public CommentPage result;
}
