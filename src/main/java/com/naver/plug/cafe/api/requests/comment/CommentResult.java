package com.naver.plug.cafe.api.requests.comment;

import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCountInfo;

/**
 * The Cafe API's answer after a comment is written or edited.
 */
public class CommentResult {
    public Data result;

    public static class Data {
        /**
         * The article's comment count after the change.
         */
        public CommentCountInfo count;
        public Comment comment;
    }
}
