/*
 * Shows the subject and writer of the article that the CommentListModel holds.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.CommentListModel;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

/**
 * The article's subject and writer.
 */
public class HeaderViewHolder {
    private final TextView subject;
    private final TextView writerNickname;

    public HeaderViewHolder(View view) {
        subject = (TextView) view.findViewById(R.id.subject);
        writerNickname = (TextView) view.findViewById(R.id.writer_nickname);
    }

    /**
     * Reads the article from the model on each bind, so a rebind shows the article's current
     * fields.
     */
    public void bind(ArticleDetailFragmentView fragmentView, CommentListModel model) {
        subject.setText(model.getArticle().subject);
        writerNickname.setText(model.getArticle().writerNickname);
    }
}
