package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.api.model.ArticleDetail;
import com.naver.plug.cafe.api.model.CommentPageResponse;
import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of an article: its header, its body, its footer, then its comments, each followed by
 * its replies while they are expanded. Comment pages from the Cafe API merge into the comments.
 */
public class CommentListModel {

    private final ArticleDetail article;
    /**
     * The article's comments in number order, each holding its replies.
     */
    private final List<Comment> comments = new ArrayList<>();
    private int commentCount;
    private boolean repliesExpanded;

    public CommentListModel(ArticleDetail article) {
        this.article = article;
        this.commentCount = article.commentCount;
        comments.addAll(article.comments);
    }

    public ArticleDetail getArticle() {
        return article;
    }

    /**
     * The comment count of the last comment page, or the article's own before any.
     */
    public int getCommentCount() {
        return commentCount;
    }

    List<ArticleDetailAdapter.ListItem> buildItems() {
        List<ArticleDetailAdapter.ListItem> items = new ArrayList<>();
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_HEADER, article));
        for (Object part : article.contents) {
            if (part instanceof Text) {
                items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_TEXT, part));
            } else if (part instanceof ImageAttachment) {
                items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_IMAGE, part));
            } else if (part instanceof VideoAttachment) {
                items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_VIDEO, part));
            }
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_FOOTER, article));
        items.addAll(buildCommentItems(new HashMap<Integer, ArticleDetailAdapter.CommentExtra>()));
        return items;
    }

    public boolean hasHiddenReplies() {
        if (repliesExpanded) {
            return false;
        }
        for (Comment comment : comments) {
            if (!comment.getReplies().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRepliesExpanded() {
        return repliesExpanded;
    }

    /**
     * Shows or hides the replies: the comment rows right after the footer are built again from
     * the comments, each keeping its CommentExtra. A list without the article rows is left as it
     * is.
     */
    void setRepliesExpanded(List<ArticleDetailAdapter.ListItem> items, boolean expanded) {
        repliesExpanded = expanded;
        int footer = -1;
        for (int i = 0; i < items.size() && footer == -1; i++) {
            if (items.get(i).type == ArticleDetailAdapter.VIEW_TYPE_FOOTER) {
                footer = i;
            }
        }
        if (footer == -1) {
            return;
        }
        Map<Integer, ArticleDetailAdapter.CommentExtra> extras = new HashMap<>();
        int end = footer + 1;
        while (end < items.size() && items.get(end).payload instanceof Comment) {
            extras.put(((Comment) items.get(end).payload).commentNo, (ArticleDetailAdapter.CommentExtra) items.get(end).extra);
            end++;
        }
        items.subList(footer + 1, end).clear();
        items.addAll(footer + 1, buildCommentItems(extras));
    }

    private List<ArticleDetailAdapter.ListItem> buildCommentItems(Map<Integer, ArticleDetailAdapter.CommentExtra> extras) {
        List<ArticleDetailAdapter.ListItem> rows = new ArrayList<>();
        for (Comment comment : comments) {
            rows.add(new ArticleDetailAdapter.ListItem(comment, extras.get(comment.commentNo)));
            if (repliesExpanded) {
                for (Comment reply : comment.getReplies()) {
                    rows.add(new ArticleDetailAdapter.ListItem(reply, extras.get(reply.commentNo)));
                }
            }
        }
        return rows;
    }

    /**
     * Merges a comment page: its comments replace those with the same number, and the others join
     * in number order.
     */
    public void update(CommentPageResponse response) {
        CommentPage page = response.result;
        for (Comment thread : page.getThreads()) {
            int index = -1;
            for (int i = 0; i < comments.size() && index == -1; i++) {
                if (comments.get(i).commentNo == thread.commentNo) {
                    index = i;
                }
            }
            if (index == -1) {
                comments.add(thread);
            } else {
                comments.set(index, thread);
            }
        }
        comments.sort(Comparator.comparingInt(comment -> comment.commentNo));
        if (page.count != null) {
            commentCount = page.count.exposeCount;
        }
    }
}
