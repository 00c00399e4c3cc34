package com.naver.plug.cafe.api.requests.comment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article's comments.
 */
public class CommentPage {
    /**
     * In a page of replies, the comment they answer; otherwise null.
     */
    public Comment parent;
    public CommentCountInfo count;
    /**
     * The page's comments in order, each reply after the comment it answers.
     */
    public List<Comment> commentList = new ArrayList<>();
    public PageModel pageModel;

    public static class PageModel {
        /**
         * The page before this one, or 0 on the first page.
         */
        public int prevPage;
    }

    /**
     * The page's comments that are not replies, each holding the replies of this page that answer
     * it.
     */
    public List<Comment> getThreads() {
        List<Comment> threads = new ArrayList<>();
        for (Comment comment : commentList) {
            if (!comment.isReply()) {
                comment.replies = new ArrayList<>();
                threads.add(comment);
            }
        }
        for (Comment reply : commentList) {
            for (Comment thread : threads) {
                if (reply.isReply() && reply.parentCommentNo == thread.commentNo) {
                    thread.replies.add(reply);
                }
            }
        }
        return threads;
    }

    /**
     * The number of the page's last comment that is not a reply, or 0 when there is none.
     */
    public int getLastCommentNo() {
        int last = 0;
        for (Comment comment : commentList) {
            if (!comment.isReply()) {
                last = comment.commentNo;
            }
        }
        return last;
    }
}
