package com.naver.plug.cafe.api.model;

import com.naver.plug.cafe.api.requests.comment.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * One article: its header, its body and its first comments.
 */
public class ArticleDetail {
    public String subject;
    public String writerNickname;
    public int likeCount;
    public int commentCount;
    /**
     * The body in reading order: Text, ImageAttachment and VideoAttachment parts.
     */
    public List<Object> contents = new ArrayList<>();
    /**
     * The first comments in number order, each holding its replies.
     */
    public List<Comment> comments = new ArrayList<>();
}
