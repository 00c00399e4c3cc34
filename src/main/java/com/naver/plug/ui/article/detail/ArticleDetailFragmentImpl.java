package com.naver.plug.ui.article.detail;

import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCountInfo;

import java.util.List;

/**
 * The article screen.
 */
public class ArticleDetailFragmentImpl {

    /**
     * A comment that changed on the article screen, with the article's comment count.
     */
    public static class ArticleDetailUpdate {
        public CommentCountInfo count;
        public Comment comment;
        /**
         * The comment's replies, or null when they did not change.
         */
        public List<Comment> replies;
    }
}
