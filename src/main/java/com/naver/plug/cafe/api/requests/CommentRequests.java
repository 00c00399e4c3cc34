package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.model.CommentPageResponse;
import com.naver.plug.core.api.request.Request;

/**
 * The Cafe API's comment requests.
 */
public class CommentRequests {

    /**
     * Page `page` (from 1) of the article's comments, each reply after the comment it answers.
     */
    public static Request<CommentPageResponse> getCommentPage(int page) {
        return new Request<>("/comments", CommentPageResponse.class).param("page", page);
    }

    /**
     * The whole text of a comment that the list cut short.
     */
    public static Request<Responses.CommentText> getCommentWrite(String contentKey) {
        return new Request<>("/comments/text", Responses.CommentText.class).param("contentKey", contentKey);
    }
}
