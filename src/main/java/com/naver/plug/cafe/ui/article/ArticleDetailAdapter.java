/*
 * Feeds a ListView with one article detail screen: the article body rows built by
 * CommentListModel, then comment and reply rows added page by page, then one extra last row. Every
 * row lives in the items list as a ListItem that pairs a view type with a payload, and comment
 * rows also carry a CommentExtra holding per-row expand state and fetched text. getView switches
 * on the type and binds a holder or binds the row inline. setArticle creates model and items;
 * after that, server results and updates insert, replace or remove comment rows by commentNo and
 * then call notifyDataSetChanged. The threaded flag picks between threads-with-replies layout and
 * flat paged layout, which changes how rows are built and when the more-comments control shows.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ResourceUtils;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.model.ArticleDetail;
import com.naver.plug.cafe.api.model.CommentPageResponse;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.ReactionRequest;
import com.naver.plug.cafe.api.requests.comment.CommentResult;
import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCountInfo;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.ui.article.holder.CommentViewHolder;
import com.naver.plug.cafe.ui.article.holder.FooterViewHolder;
import com.naver.plug.cafe.ui.article.holder.HeaderViewHolder;
import com.naver.plug.cafe.ui.article.holder.ImageViewHolder;
import com.naver.plug.cafe.ui.article.holder.VideoViewHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.ViewSizeUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailAdapter extends BaseAdapter {

    /**
     * Shares the value 3 with VIEW_TYPE_VIDEO_LEGACY, so both names select the same getView
     * branch.
     */
    public static final int VIEW_TYPE_VIDEO = 3;
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_IMAGE = 2;
    static final int VIEW_TYPE_VIDEO_LEGACY = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_REPLY = 7;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 8;
    private static final int VIEW_TYPE_EMPTY_SPACE = 9;

    private final Context context;
    /**
     * A weak reference does not keep the fragment view reachable, so getFragmentView can return
     * null once it is collected; onMoreCommentsClick checks for this, and holders receive whatever
     * value it returns.
     */
    private final WeakReference<ArticleDetailFragmentView> viewRef;
    /**
     * Always the negation of threaded, and fixed in the constructor.
     */
    private final boolean flat;
    final boolean threaded;
    /**
     * The last page passed to appendCommentPage; isAllCommentsShown, getRemainingCommentCount and
     * onMoreCommentsClick read its count, pageModel and last comment number.
     */
    CommentPage commentPage;

    private CommentListModel model;
    private List<ListItem> items;

    /**
     * Stays -1 until setLikeState supplies the reaction count, and is passed to the footer holder
     * as it is.
     */
    private int likeCount = -1;
    private boolean reacted;
    private String cafeType;

    /**
     * Null means no count is known yet; isCommentCountZero treats null as not zero, and in flat
     * mode appendCommentPage treats null as the first page.
     */
    private CommentCountInfo commentCount;
    /**
     * Sum of commentList sizes over all appended pages; threaded mode subtracts it from
     * exposeCount to get the remaining count.
     */
    private int loadedCommentCount;

    /**
     * Non-null while a comment page request runs; loadComments returns early until onFinally
     * clears it, so at most one such request is in flight.
     */
    private Request<CommentPageResponse> pendingRequest;

    public ArticleDetailAdapter(Context context, ArticleDetailFragmentView fragmentView, boolean threaded) {
        this.context = context;
        this.viewRef = new WeakReference<>(fragmentView);
        this.threaded = threaded;
        this.flat = !threaded;
    }

    /**
     * This must run before any other method, because they read model and items. cafeInfo must not
     * be null.
     */
    public void setArticle(ArticleDetail article, Responses.CafeInfo cafeInfo) {
        model = new CommentListModel(article);
        items = model.buildItems();
        // A null count makes the next flat appendCommentPage start items over, and that new list
        // holds only the parent comment and comment rows.
        commentCount = null;
        loadedCommentCount = 0;
        notifyDataSetChanged();
        cafeType = cafeInfo.cafeType;
    }

    /**
     * If the model reports hidden replies, the call only toggles their expansion locally;
     * otherwise it fetches the page, merges it into the model and forces replies expanded.
     */
    public void loadComments(Context context, int page) {
        // Also blocks the local toggle branch while a request is pending.
        if (pendingRequest != null) {
            return;
        }

        if (model.hasHiddenReplies()) {
            model.setRepliesExpanded(items, !model.isRepliesExpanded());
            notifyDataSetChanged();
        } else {
            pendingRequest = CommentRequests.getCommentPage(page);
            pendingRequest.execute(context, new RequestListener<CommentPageResponse>() {
                @Override
                public void onSuccess(CommentPageResponse result) {
                    model.update(result);
                    model.setRepliesExpanded(items, true);
                    notifyDataSetChanged();
                }

                @Override
                public void onFinally(CommentPageResponse result, PlugError error) {
                    // The field is cleared only here, so loadComments stays blocked until this
                    // callback runs.
                    pendingRequest = null;
                }
            });
        }
    }

    public void expandComment(Context context, final Comment comment) {
        final int index = indexOfComment(comment.commentNo);
        if (index == -1) {
            return;
        }
        // indexOfComment returns only COMMENT or REPLY rows, and both comment ListItem
        // constructors give those rows a non-null CommentExtra, so the cast and field access hold.
        final CommentExtra extra = (CommentExtra) getItemExtra(index);
        // Text is fetched only when none is stored and the comment has a content key; later calls
        // fall to the toggle branch.
        if (TextUtils.isEmpty(extra.text) && !TextUtils.isEmpty(comment.getContentKey())) {
            CommentRequests.getCommentWrite(comment.getContentKey())
                    .execute(context, new RequestListener<Responses.CommentText>() {
                        @Override
                        public void onSuccess(Responses.CommentText result) {
                            extra.loaded = true;
                            List<String> prefixes = comment.getPrefixes();
                            String text = result.result == null ? "" : result.result;
                            // Only the first prefix is prepended, so prefixes ["@A "] with text
                            // "hi" store "@A hi". A null result stores "", which stays empty and
                            // makes the next call fetch again.
                            extra.text = !prefixes.isEmpty() ? prefixes.get(0) + text : text;
                            notifyDataSetChanged();
                        }
                    });
        } else {
            // With text already stored, or no content key, the call just flips the expanded state.
            extra.loaded = !extra.loaded;
            notifyDataSetChanged();
        }
    }

    public void appendComment(Comment comment) {
        // Resetting both counts means a later flat appendCommentPage starts items over.
        commentCount = null;
        loadedCommentCount = 0;
        // A single comment row is created only when items does not exist yet; with an existing
        // list, only the counts change.
        if (items == null) {
            items = new ArrayList<>();
            if (comment != null) {
                items.add(new ListItem(comment));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The new row goes at the end of items.
     */
    public void appendCommentResult(CommentResult result) {
        // Takes the server's updated count along with the new comment; items must already exist.
        commentCount = result.result.count;
        items.add(new ListItem(result.result.comment));
        notifyDataSetChanged();
    }

    public void updateCommentResult(CommentResult result) {
        commentCount = result.result.count;
        final Comment comment = result.result.comment;

        int index = indexOfComment(comment.commentNo);
        if (index != -1) {
            items.remove(index);
            // && binds tighter than ||, so the row is kept when displayed and either flat or
            // threaded with replyCount above 0; for example, a threaded comment with replyCount 0
            // is dropped.
            if (comment.isDisplayed() && (threaded && comment.replyCount > 0 || flat)) {
                items.add(index, new ListItem(comment));
            }
        }
        notifyDataSetChanged();
    }

    public void refreshComment(Comment comment) {
        final int index = indexOfComment(comment.commentNo);
        if (index != -1) {
            // Read before the removal, because findCommentExtra finds the old row by commentNo;
            // reusing it keeps expanded state and loaded text.
            CommentExtra extra = findCommentExtra(comment);
            items.remove(index);
            items.add(index, new ListItem(comment, extra));
            notifyDataSetChanged();
        }
    }

    public void appendCommentPage(CommentPage page) {
        if (page == null) {
            return;
        }

        commentPage = page;

        // In flat mode the first page, marked by commentCount still being null, replaces all rows
        // with just the parent comment, if any.
        if (flat && commentCount == null) {
            items = new ArrayList<>();
            if (page.parent != null) {
                items.add(new ListItem(page.parent));
            }
        }

        commentCount = page.count;
        loadedCommentCount += page.commentList.size();

        // New rows go right after the comments header, so each later page lands above the rows of
        // earlier pages; with no header, one is appended first and the rows follow it.
        int index = indexOfCommentsHeader();
        if (index == -1) {
            items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            items.addAll(buildItems(page));
        } else {
            items.addAll(index + 1, buildItems(page));
        }

        // Once flat mode has no previous page, the header and its more-comments control are
        // removed.
        if (flat && isAllCommentsShown()) {
            // Searched again because the header may have just been appended at the end.
            index = indexOfCommentsHeader();
            if (index != -1) {
                items.remove(index);
            }
        }

        notifyDataSetChanged();
    }

    private List<ListItem> buildItems(CommentPage page) {
        // Threaded mode lists each thread followed by its replies; flat mode keeps commentList
        // order, and each row's type still comes from isReply.
        final List<Comment> comments = threaded ? page.getThreads() : page.commentList;
        final List<ListItem> commentItems = new ArrayList<>();
        for (Comment comment : comments) {
            commentItems.add(new ListItem(comment));
            if (threaded) {
                for (Comment reply : comment.getReplies()) {
                    commentItems.add(new ListItem(reply));
                }
            }
        }
        return commentItems;
    }

    public void applyArticleUpdate(final ArticleDetailFragmentImpl.ArticleDetailUpdate update) {
        commentCount = update.count;

        // Without a replies list only the single comment row is refreshed; with one, the comment
        // and the reply rows right after it are swapped for the given thread.
        if (update.replies == null) {
            refreshComment(update.comment);
        } else {
            final List<ListItem> replies = new ArrayList<>();
            // A deleted comment with no replies yields an empty list, so the whole thread
            // disappears.
            if (!update.comment.deleted || !update.replies.isEmpty()) {
                // Extras are looked up before any removal, while the old rows can still be found.
                replies.add(new ListItem(update.comment, findCommentExtra(update.comment)));
                for (Comment comment : update.replies) {
                    replies.add(new ListItem(comment, findCommentExtra(comment)));
                }
            }

            int start = indexOfComment(update.comment.commentNo);
            // An unknown comment leaves the rows as they are, and only the new count is redrawn.
            if (start == -1) {
                notifyDataSetChanged();
                return;
            }

            // replace the comment and the replies that directly follow it
            int end = start + 1;
            // For example, start 4 with replies at 5 and 6 and a comment at 7 gives end 7, so rows
            // 4 to 6 are replaced.
            while (end < items.size() && items.get(end).type == VIEW_TYPE_REPLY) {
                end++;
            }
            // The sublist view is copied because removeAll changes the list that the view is
            // backed by; ListItem has no equals override, so only these exact row objects are
            // removed.
            items.removeAll(new ArrayList<ListItem>(items.subList(start, end)));
            items.addAll(start, replies);
        }

        notifyDataSetChanged();
    }

    final ArticleDetailFragmentView getFragmentView() {
        return viewRef.get();
    }

    private int indexOfCommentsHeader() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == VIEW_TYPE_COMMENTS_HEADER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first comment or reply row with that number, or null when none exists.
     */
    public Comment getComment(int commentNo) {
        final int index = indexOfComment(commentNo);
        if (index == -1) {
            return null;
        }
        return (Comment) items.get(index).payload;
    }

    /**
     * Returns null for the last row or when the following row is not a comment or reply.
     */
    private Comment getNextComment(int commentNo) {
        int index = indexOfComment(commentNo);
        if (index != -1 && index < items.size() - 1) {
            ListItem next = items.get(index + 1);
            if (next.type == VIEW_TYPE_COMMENT || next.type == VIEW_TYPE_REPLY) {
                return (Comment) next.payload;
            }
        }
        return null;
    }

    /**
     * Linear scan over all rows; the first match wins and -1 means absent.
     */
    private int indexOfComment(int commentNo) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if ((item.type == VIEW_TYPE_COMMENT || item.type == VIEW_TYPE_REPLY) &&
                    commentNo == ((Comment) item.payload).commentNo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The old extra is reused only when a row with the same number has the same writer id;
     * otherwise null is returned and ListItem creates a fresh CommentExtra.
     */
    private CommentExtra findCommentExtra(Comment newComment) {
        Comment oldComment = getComment(newComment.commentNo);
        if (oldComment == null) {
            return null;
        }
        if (!TextUtils.equals(newComment.getWriterId(), oldComment.getWriterId())) {
            return null;
        }
        return (CommentExtra) getItemExtra(indexOfComment(newComment.commentNo));
    }

    public List<Comment> getPreviewReplies() {
        // Null unless in flat mode with every page loaded.
        if (!flat || !isAllCommentsShown()) {
            return null;
        }

        List<Comment> replies = new ArrayList<>();
        for (ListItem item : items) {
            if (item.type == VIEW_TYPE_REPLY) {
                replies.add((Comment) item.payload);
            }
            // Checked after each add, so at most three replies are returned, in list order.
            if (replies.size() >= 3) {
                break;
            }
        }
        return replies;
    }

    /**
     * False before any page arrives; threaded mode needs a remaining count of 0 or less, and flat
     * mode needs no page model or prevPage 0.
     */
    private boolean isAllCommentsShown() {
        if (commentPage == null) {
            return false;
        }
        if (threaded) {
            return getRemainingCommentCount() <= 0;
        } else {
            return commentPage.pageModel == null || commentPage.pageModel.prevPage == 0;
        }
    }

    /**
     * Threaded mode needs commentPage set. With exposeCount 57, loaded 20 gives 37, capped to 20;
     * loaded 50 gives 7; loaded 60 gives -3, which counts as all shown. Flat mode always reports
     * 20.
     */
    private int getRemainingCommentCount() {
        if (threaded) {
            int remaining = commentPage.count.exposeCount - loadedCommentCount;
            if (remaining > 20) {
                remaining = 20;
            }
            return remaining;
        } else {
            return 20;
        }
    }

    private boolean isCommentCountZero() {
        return commentCount != null && commentCount.exposeCount == 0;
    }

    private ListItem getListItem(int position) {
        // the row after the last item is an empty-comments notice or a spacer
        if (items.size() == position) {
            // The notice appears only in threaded mode with a known count of 0; the row is built
            // fresh on each call and has no extra.
            int type = isCommentCountZero() && threaded ? VIEW_TYPE_EMPTY_COMMENTS : VIEW_TYPE_EMPTY_SPACE;
            return new ListItem(type, null);
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type in 0 to count minus 1, and the highest id here is 9.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position).type;
    }

    @Override
    public int getCount() {
        // One row more than items, for the notice or spacer; 0 before setArticle or appendComment
        // create items.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position).payload;
    }

    private Object getItemExtra(int position) {
        return getListItem(position).extra;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift whenever rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch inflates only when no recycled view is given, and holder branches cache the
        // holder in the view tag; ListView recycles views only within a type, so the getTag casts
        // match.
        final int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
                }
                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new HeaderViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getFragmentView(), model);
                return convertView;
            }

            case VIEW_TYPE_TEXT: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
                }
                Text text = (Text) getItem(position);
                // Text rows have no holder and look up the TextView on every bind.
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(text.getText());
                return convertView;
            }

            case VIEW_TYPE_IMAGE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image, parent, false);
                }
                ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ImageViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getFragmentView(), (ImageAttachment) getItem(position), model);
                return convertView;
            }

            case VIEW_TYPE_VIDEO_LEGACY: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_video, parent, false);
                }

                VideoAttachment video = (VideoAttachment) getItem(position);
                VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new VideoViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getFragmentView(), video, model);
                return convertView;
            }

            case VIEW_TYPE_FOOTER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
                }
                FooterViewHolder holder = (FooterViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new FooterViewHolder(convertView);
                    convertView.setTag(holder);
                }
                // The footer gets the comment count and like state, so setLikeState and count
                // changes redraw it through notifyDataSetChanged.
                holder.bind(getFragmentView(), model, commentCount, reacted, likeCount, cafeType);
                return convertView;
            }

            case VIEW_TYPE_COMMENTS_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
                }

                TextView commentsText = (TextView) convertView.findViewById(R.id.comments_text);
                commentsText.setVisibility(threaded ? View.VISIBLE : View.GONE);

                TextView moreCommentsText = (TextView) convertView.findViewById(R.id.comments_more);
                // The more-comments label hides once all comments show; its number is
                // getRemainingCommentCount, at most 20 in threaded mode and always 20 in flat
                // mode.
                moreCommentsText.setVisibility(isAllCommentsShown() ? View.GONE : View.VISIBLE);
                moreCommentsText.setText(ResourceUtils.getString(R.string.comments_more_view,
                        getRemainingCommentCount()));
                // Set on every bind, so a recycled header also routes clicks to this adapter.
                moreCommentsText.setOnClickListener(this::onMoreCommentsClick);

                convertView.findViewById(R.id.comments_header_divider)
                        .setVisibility(threaded && isAllCommentsShown() ? View.VISIBLE : View.GONE);

                return convertView;
            }

            case VIEW_TYPE_COMMENT:
            case VIEW_TYPE_REPLY: {
                if (convertView == null) {
                    // This setup runs only for newly inflated views; a recycled view keeps the
                    // background and sizes of the type it was built for, and COMMENT and REPLY are
                    // separate types.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment, parent, false);
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    // Flat top-level comments get white1; replies and threaded comments get
                    // white2.
                    convertView.setBackgroundColor(ContextCompat.getColor(context, flat && type == VIEW_TYPE_COMMENT ? R.color.white1 : R.color.white2));

                    if (type == VIEW_TYPE_REPLY) {
                        // Reply avatars and their strokes are resized to toPx(30.0f) in both
                        // dimensions.
                        ViewSizeUtils.setSize(convertView.findViewById(R.id.writer_profile_image),
                                ViewSizeUtils.toPx(30.0f), ViewSizeUtils.toPx(30.0f));
                        ViewSizeUtils.setSize(convertView.findViewById(R.id.writer_profile_image_stroke),
                                ViewSizeUtils.toPx(30.0f), ViewSizeUtils.toPx(30.0f));
                        // Flat replies also resize the divider through setSizeAndPadding.
                        if (flat) {
                            ViewSizeUtils.setSizeAndPadding(convertView.findViewById(R.id.comment_divider),
                                    ViewSizeUtils.toPx(48.0f), ViewSizeUtils.toPx(12.0f), -1, -1);
                        }
                    }
                }

                CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new CommentViewHolder(convertView);
                    convertView.setTag(holder);
                }

                final Comment comment = (Comment) getItem(position);
                // The next comment and the extra are found by linear scans of items on each bind.
                final Comment nextComment = getNextComment(comment.commentNo);
                CommentExtra extra = findCommentExtra(comment);
                holder.bind(getFragmentView(), comment, nextComment, threaded, extra);
                return convertView;
            }

            case VIEW_TYPE_EMPTY_COMMENTS:
                return convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false) : convertView;

            case VIEW_TYPE_EMPTY_SPACE:
                return convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false) : convertView;

            default:
                // Any type without a branch throws.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    private void onMoreCommentsClick(View view) {
        if (getFragmentView() == null) {
            return;
        }
        // Threaded mode asks for comments after the page's last comment number, and flat mode asks
        // for the previous page; the other argument is passed as -1.
        if (threaded) {
            getFragmentView().requestComments(commentPage.getLastCommentNo(), -1);
        } else {
            getFragmentView().requestComments(-1, commentPage.pageModel.prevPage);
        }
    }

    /**
     * Adapter positions first to last are matched to child indexes counted from 0, which assumes
     * children are in position order starting at first; the walk stops at the first missing child.
     */
    public void releaseImages(ViewGroup listContainer, int first, int last) {
        if (listContainer == null) {
            return;
        }

        int pos = 0;
        for (int i = first; i <= last; i++) {
            if (getItem(i) instanceof ImageAttachment) {
                View child = listContainer.getChildAt(pos);
                if (child == null) {
                    return;
                }

                ImageViewHolder holder = (ImageViewHolder) child.getTag();
                if (holder != null) {
                    holder.release();
                }
                pos++;
            } else {
                // pos advances for every row, so the child index is always i minus first.
                pos++;
            }
        }
    }

    public void setLikeState(ReactionRequest.Reaction reaction) {
        likeCount = reaction.count;
        reacted = reaction.isReacted;
        notifyDataSetChanged();
    }

    /**
     * Immutable row record; type picks the layout, payload is the body element or Comment, and
     * extra is set only for comment rows.
     */
    static class ListItem {
        final int type;
        final Object payload;
        final Object extra;

        ListItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
            this.extra = null;
        }

        ListItem(Comment comment) {
            // The type comes from isReply, so a reply in the flat list still uses the reply
            // layout.
            this.type = comment.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.payload = comment;
            this.extra = new CommentExtra();
        }

        ListItem(Comment comment, CommentExtra extra) {
            this.type = comment.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.payload = comment;
            // A null extra is replaced with a fresh one, so comment rows never hold a null extra.
            this.extra = extra == null ? new CommentExtra() : extra;
        }
    }

    /**
     * Mutable per-row state shared by reference: expandComment sets loaded and text, and
     * findCommentExtra carries the same object to a replacement row.
     */
    public static class CommentExtra {
        public boolean loaded;
        public String text;
    }
}
