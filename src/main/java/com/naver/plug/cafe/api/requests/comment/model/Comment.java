package com.naver.plug.cafe.api.requests.comment.model;

import java.util.Collections;
import java.util.List;

/**
 * One comment or reply. A reply names the comment it answers in parentCommentNo; a comment has 0
 * there.
 */
public class Comment {
    public int commentNo;
    public int parentCommentNo;
    public String writerId;
    public String writerNickname;
    /**
     * The text of the list. A long text is cut short there, and contentKey then fetches it whole.
     */
    public String content;
    public String contentKey;
    /**
     * Text shown before the content, such as a mention of the writer a reply answers.
     */
    public List<String> prefixes;
    public int replyCount;
    public boolean deleted;
    public List<Comment> replies;

    public String getContentKey() {
        return contentKey;
    }

    public List<String> getPrefixes() {
        return prefixes == null ? Collections.<String>emptyList() : prefixes;
    }

    /**
     * A deleted comment stays in the list while it has replies.
     */
    public boolean isDisplayed() {
        return !deleted || replyCount > 0;
    }

    public List<Comment> getReplies() {
        return replies == null ? Collections.<Comment>emptyList() : replies;
    }

    public boolean isReply() {
        return parentCommentNo != 0;
    }

    public String getWriterId() {
        return writerId;
    }
}
