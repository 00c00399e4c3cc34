package com.naver.plug.ui.article.detail;

/**
 * The article screen that shows an ArticleDetailAdapter.
 */
public interface ArticleDetailFragmentView {

    /**
     * Asks for more comments: those after lastCommentNo, or page prevPage. The one not in use is
     * -1.
     */
    void requestComments(int lastCommentNo, int prevPage);
}
