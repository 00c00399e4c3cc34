/*
 * Exercises ArticleDetailAdapter through a real ListView. Each test builds an adapter with show(),
 * feeds it an article and comment data directly or from the StandInServer's comments endpoint,
 * then lays the list out and compares what every row shows. shown() and text() turn each row into
 * a string by joining its visible text with " | " and marking images; idleUntil drives the main
 * looper until a background answer has reached the adapter. Requests for more comments go to
 * fragmentView, which logs them in requested. Server request counts taken before and after a step
 * show whether the adapter asked again or used what it held.
 */
package com.naver.plug.cafe.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.model.ArticleDetail;
import com.naver.plug.cafe.api.requests.ReactionRequest;
import com.naver.plug.cafe.api.requests.comment.CommentResult;
import com.naver.plug.cafe.api.requests.comment.model.Comment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCountInfo;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailAdapterTest {

    private Application context;
    private StandInServer server;
    private ListView list;
    private ArticleDetailAdapter adapter;
    private final List<String> requested = new ArrayList<>();
    /**
     * Logs each call as its two numbers joined by a comma, so the calls can be compared in order.
     */
    private final ArticleDetailFragmentView fragmentView = (last, prev) -> requested.add(last + "," + prev);

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppInfoUtil.init(context);
        server = StandInServer.start();
        // Cleared so each test starts with only the comments it adds.
        server.cafe.clear();
        list = new ListView(context);
    }

    /**
     * Builds a new adapter and sets it on the shared list; with a null article, setArticle is not
     * called, which n4 and n5 use.
     */
    private ArticleDetailAdapter show(boolean threaded, ArticleDetail article) {
        adapter = new ArticleDetailAdapter(context, fragmentView, threaded);
        list.setAdapter(adapter);
        if (article != null) {
            adapter.setArticle(article, new Responses.CafeInfo());
        }
        return adapter;
    }

    /**
     * Fixed subject, writer and like count, so each header reads "Patch notes | Ann" and each
     * count row starts with "Like 3".
     */
    static ArticleDetail article(Object... contents) {
        ArticleDetail article = new ArticleDetail();
        article.subject = "Patch notes";
        article.writerNickname = "Ann";
        article.likeCount = 3;
        article.contents.addAll(Arrays.asList(contents));
        return article;
    }

    static Comment comment(int no, int parent, String nickname, String content) {
        Comment comment = new Comment();
        comment.commentNo = no;
        comment.parentCommentNo = parent;
        // Writer id is the lower-cased nickname, the same ids the tests give the server.
        comment.writerId = nickname.toLowerCase();
        comment.writerNickname = nickname;
        comment.content = content;
        return comment;
    }

    /**
     * count becomes the page's exposed comment count and prevPage goes into its page model.
     */
    private static CommentPage page(Comment parent, int count, int prevPage, Comment... comments) {
        CommentPage page = new CommentPage();
        page.parent = parent;
        page.count = count(count);
        page.commentList.addAll(Arrays.asList(comments));
        page.pageModel = new CommentPage.PageModel();
        page.pageModel.prevPage = prevPage;
        return page;
    }

    private static CommentCountInfo count(int exposeCount) {
        CommentCountInfo count = new CommentCountInfo();
        count.exposeCount = exposeCount;
        return count;
    }

    private static CommentResult result(int count, Comment comment) {
        CommentResult result = new CommentResult();
        result.result = new CommentResult.Data();
        result.result.count = count(count);
        result.result.comment = comment;
        return result;
    }

    /** Lays the list out as the next frame would, and returns what each row shows. */
    static List<String> shown(ListView list) {
        // An exact 480 by 8000 size gives room for every row in these tests, so getChildCount
        // covers all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    private static String text(View view) {
        // Hidden views count as empty, so nothing they hold appears in a row.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ImageView && view.getId() == R.id.image) {
            return ((ImageView) view).getDrawable() == null ? "[no image]" : "[image]";
        } else if (view instanceof ViewGroup) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                // Empty parts are dropped, so hidden children leave no extra separators.
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
            // For example, a row with subject and writer text views gives "Patch notes | Ann".
            return String.join(" | ", parts);
        }
        return "";
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep plus looper idling, about ten seconds, for an answer
        // posted to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes an 8 by 8 PNG to a temp file and returns its path, for an ImageAttachment to load.
     */
    private String picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void n1ShowsTheArticleRows() throws Exception {
        show(true, article(new Text("Servers restart at noon."), new ImageAttachment(picture()),
                new VideoAttachment("/sdcard/clip.mp4", 65_000)));
        // Video length 65000 ms is shown as 1:05; the last row shows no text.
        assertEquals(Arrays.asList("Patch notes | Ann", "Servers restart at noon.", "[image]",
                "Video clip.mp4 1:05", "Like 3 | Comments 0", ""), shown(list));
    }

    @Test
    public void n2LoadCommentsShowsHiddenRepliesThenAPageFromTheCafeApi() throws Exception {
        server.cafe.addComment(0, "ann", "Ann", "first");
        server.cafe.addComment(1, "bo", "Bo", "thanks");
        server.cafe.addComment(0, "cy", "Cy", "third");
        ArticleDetail article = article();
        Comment first = comment(1, 0, "Ann", "first");
        first.replies = Arrays.asList(comment(2, 1, "Bo", "thanks"));
        article.comments.add(first);
        article.commentCount = 2;
        show(true, article);
        int sent = server.receivedAt("/cafe/comments").size();

        // The first call shows the reply the article already holds and sends no request, checked
        // two lines down.
        adapter.loadComments(context, 1);
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 2", "Ann | first", "Bo | thanks", ""), shown(list));
        assertEquals(sent, server.receivedAt("/cafe/comments").size());

        // Two calls in a row send one request only, checked after the page arrives.
        adapter.loadComments(context, 1);
        adapter.loadComments(context, 1);
        idleUntil(() -> adapter.getComment(3) != null);
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 3", "Ann | first | Replies 1",
                "Bo | @Ann thanks", "Cy | third", ""), shown(list));
        assertEquals(sent + 1, server.receivedAt("/cafe/comments").size());
    }

    @Test
    public void aFailedPageRequestDoesNotBlockTheNextOne() throws Exception {
        // Points the API URL at a path the server does not serve; init runs again to pick it up.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(Request.CAFE_API_URL, "http://127.0.0.1:" + StandInServer.PORT + "/nowhere");
        AppInfoUtil.init(context);
        show(true, article());
        int sent = server.receivedAt("/nowhere/comments").size();
        adapter.loadComments(context, 1);
        // loadComments is called again each round until two requests are seen, so a failed request
        // must not stop the next one.
        idleUntil(() -> {
            adapter.loadComments(context, 1);
            return server.receivedAt("/nowhere/comments").size() >= sent + 2;
        });
        // The failed requests leave the rows unchanged.
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 0", ""), shown(list));
    }

    @Test
    public void n3ExpandCommentFetchesTheWholeTextOnceThenToggles() throws Exception {
        String longText = "This reply is long enough that the comment page cuts it short.";
        server.cafe.addComment(0, "ann", "Ann", "first");
        server.cafe.addComment(1, "bo", "Bo", longText);
        show(true, article());
        adapter.loadComments(context, 1);
        idleUntil(() -> adapter.getComment(2) != null);
        Comment reply = adapter.getComment(2);
        // The page cuts the reply to its first 40 characters plus "...".
        String cut = "Bo | @Ann " + longText.substring(0, 40) + "...";
        assertEquals(cut, shown(list).get(3));
        int sent = server.receivedAt("/cafe/comments/text").size();

        // The first expand fetches the whole text from the server.
        adapter.expandComment(context, reply);
        idleUntil(() -> shown(list).get(3).equals("Bo | @Ann " + longText));
        // The second expand cuts the text again and the third restores it, both without a request.
        adapter.expandComment(context, reply);
        assertEquals(cut, shown(list).get(3));
        adapter.expandComment(context, reply);
        assertEquals("Bo | @Ann " + longText, shown(list).get(3));
        assertEquals(sent + 1, server.receivedAt("/cafe/comments/text").size());
    }

    @Test
    public void n4CommentUpdatesChangeTheRows() {
        // With no article and no comments the list has no rows.
        show(false, null);
        assertEquals(new ArrayList<String>(), shown(list));
        // A comment appended without an article still shows, followed by a row with no text.
        adapter.appendComment(comment(9, 0, "Di", "before the article"));
        assertEquals(Arrays.asList("Di | before the article", ""), shown(list));

        show(true, article());
        Comment thread = comment(10, 0, "Ann", "hello");
        thread.replyCount = 1;
        // The page's count of 3 sets the comment count, then the result below raises it to 4.
        adapter.appendCommentPage(page(null, 3, 0, thread, comment(11, 10, "Bo", "hi")));
        adapter.appendCommentResult(result(4, comment(12, 0, "Cy", "new")));
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 4", "Comments | View 1 more comments",
                "Ann | hello | Replies 1", "Bo | hi", "Cy | new", ""), shown(list));

        // This count of 3 is replaced by the update's count of 4 before the rows are checked.
        adapter.updateCommentResult(result(3, comment(12, 0, "Cy", "new")));
        Comment edited = comment(10, 0, "Ann", "hello again");
        edited.replyCount = 2;
        adapter.refreshComment(edited);
        ArticleDetailFragmentImpl.ArticleDetailUpdate update = new ArticleDetailFragmentImpl.ArticleDetailUpdate();
        update.count = count(4);
        update.comment = edited;
        update.replies = Arrays.asList(comment(11, 10, "Bo", "hi"), comment(13, 10, "Ed", "me too"));
        // The update's replies replace the thread's replies, so Ed's reply follows Bo's.
        adapter.applyArticleUpdate(update);
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 4", "Comments | View 1 more comments",
                "Ann | hello again | Replies 2", "Bo | hi", "Ed | me too", ""), shown(list));
    }

    @Test
    public void updatesOfCommentsNotInTheListStillRefreshTheCount() {
        show(true, article());
        // Lays the rows out once before the update.
        shown(list);
        // Comment 50 is not in the list, yet its count of 7 reaches the count row.
        adapter.updateCommentResult(result(7, comment(50, 0, "Fy", "elsewhere")));
        assertEquals("Like 3 | Comments 7", shown(list).get(1));

        ArticleDetailFragmentImpl.ArticleDetailUpdate update = new ArticleDetailFragmentImpl.ArticleDetailUpdate();
        update.count = count(0);
        update.comment = comment(50, 0, "Fy", "elsewhere");
        update.replies = new ArrayList<>();
        adapter.applyArticleUpdate(update);
        // With a count of 0 and no comments, the empty message takes the last row.
        assertEquals(Arrays.asList("Patch notes | Ann", "Like 3 | Comments 0", "No comments yet."), shown(list));
    }

    @Test
    public void n5LikesLookupsPreviewsImagesAndMoreComments() throws Exception {
        show(true, article(new ImageAttachment(picture())));
        // A reacted state with count 4 turns the count row into "Liked 4".
        adapter.setLikeState(reaction(4));
        adapter.appendCommentPage(page(null, 30, 0, comment(10, 0, "Ann", "hello")));
        assertEquals(Arrays.asList("Patch notes | Ann", "[image]", "Liked 4 | Comments 30",
                "Comments | View 20 more comments", "Ann | hello", ""), shown(list));
        assertEquals("hello", adapter.getComment(10).content);
        assertNull(adapter.getComment(11));
        // No preview replies exist before a page with a parent has been appended.
        assertNull(adapter.getPreviewReplies());

        // Rows 0 to 2 take in the image row, whose drawable is released.
        adapter.releaseImages(list, 0, 2);
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.image)).getDrawable());
        // This page has no parent, and the click logs "10,-1", with 10 the number of the comment
        // shown.
        list.getChildAt(3).findViewById(R.id.comments_more).performClick();

        show(false, null);
        adapter.appendCommentPage(page(comment(10, 0, "Ann", "hello"), 4, 2, comment(11, 10, "Bo", "a"),
                comment(12, 10, "Cy", "b"), comment(13, 10, "Di", "c"), comment(14, 10, "Ed", "d")));
        shown(list);
        // The reply page for parent 10 with prevPage 2 puts its "more" control on row 1; its click
        // logs "-1,2".
        list.getChildAt(1).findViewById(R.id.comments_more).performClick();
        assertEquals(Arrays.asList("10,-1", "-1,2"), requested);

        // A later page for the same parent puts reply 9 before the replies already shown.
        adapter.appendCommentPage(page(comment(10, 0, "Ann", "hello"), 5, 0, comment(9, 10, "Fy", "e")));
        assertEquals(Arrays.asList("Ann | hello", "Fy | e", "Bo | a", "Cy | b", "Di | c", "Ed | d", ""), shown(list));
        List<String> previews = new ArrayList<>();
        for (Comment reply : adapter.getPreviewReplies()) {
            previews.add(reply.content);
        }
        // The previews are the first three replies in shown order.
        assertEquals(Arrays.asList("e", "a", "b"), previews);
    }

    private static ReactionRequest.Reaction reaction(int count) {
        ReactionRequest.Reaction reaction = new ReactionRequest.Reaction();
        reaction.count = count;
        reaction.isReacted = true;
        return reaction;
    }
}
