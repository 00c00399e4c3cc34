package com.naver.plug.cafe.ui.article.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ResourceUtils;
import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.ui.article.ArticleDetailAdapter;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import java.util.List;

/**
 * A comment or reply: its writer, its text and, for a thread, its reply count.
 */
public class CommentViewHolder {
    private static final int COLLAPSED_LINES = 3;

    private final TextView writerNickname;
    private final TextView content;
    private final TextView replyCount;
    private final View divider;

    public CommentViewHolder(View view) {
        writerNickname = (TextView) view.findViewById(R.id.writer_nickname);
        content = (TextView) view.findViewById(R.id.content);
        replyCount = (TextView) view.findViewById(R.id.reply_count);
        divider = view.findViewById(R.id.comment_divider);
    }

    /**
     * An expanded row (extra.loaded) shows all its lines, and the fetched text when there is one;
     * otherwise the first prefix and the list text. The divider is hidden above a row's own
     * reply.
     */
    public void bind(ArticleDetailFragmentView fragmentView, Comment comment, Comment nextComment, boolean threaded,
                     ArticleDetailAdapter.CommentExtra extra) {
        writerNickname.setText(comment.writerNickname);
        boolean expanded = extra != null && extra.loaded;
        List<String> prefixes = comment.getPrefixes();
        if (comment.deleted) {
            content.setText(ResourceUtils.getString(R.string.comment_deleted));
        } else if (expanded && !TextUtils.isEmpty(extra.text)) {
            content.setText(extra.text);
        } else {
            content.setText((prefixes.isEmpty() ? "" : prefixes.get(0)) + comment.content);
        }
        content.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        replyCount.setVisibility(threaded && !comment.isReply() && comment.replyCount > 0 ? View.VISIBLE : View.GONE);
        replyCount.setText(ResourceUtils.getString(R.string.comment_reply_count, comment.replyCount));
        divider.setVisibility(nextComment != null && nextComment.parentCommentNo == comment.commentNo ? View.GONE : View.VISIBLE);
    }
}
