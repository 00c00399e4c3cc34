/*
 * Fills the article footer with the like count, the like state and the comment count, falling back
 * to the model's own counts when the caller passes none.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ResourceUtils;
import com.naver.plug.cafe.api.requests.comment.model.CommentCountInfo;
import com.naver.plug.cafe.ui.article.CommentListModel;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

/**
 * The article's like and comment counts.
 */
public class FooterViewHolder {
    private final TextView likeCountText;
    private final TextView commentCountText;

    public FooterViewHolder(View view) {
        likeCountText = (TextView) view.findViewById(R.id.like_count);
        commentCountText = (TextView) view.findViewById(R.id.comment_count);
    }

    /**
     * A like count of -1 (none set yet) and a null comment count show the model's own.
     */
    public void bind(ArticleDetailFragmentView fragmentView, CommentListModel model, CommentCountInfo commentCount,
                     boolean reacted, int likeCount, String cafeType) {
        // A likeCount of -1 shows the article's own count. Any other value, including 0, is shown
        // as given.
        int likes = likeCount == -1 ? model.getArticle().likeCount : likeCount;
        // The reacted flag chooses the "liked" text and also marks the view as selected, so its
        // look follows the same state.
        likeCountText.setText(ResourceUtils.getString(reacted ? R.string.article_liked : R.string.article_likes, likes));
        likeCountText.setSelected(reacted);
        // When commentCount is null, the model's count is used, which is the last merged comment
        // page's exposeCount.
        commentCountText.setText(ResourceUtils.getString(R.string.article_comment_count,
                commentCount == null ? model.getCommentCount() : commentCount.exposeCount));
    }
}
