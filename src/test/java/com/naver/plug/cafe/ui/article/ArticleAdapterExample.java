/*
 * Prints, rather than asserts, what an ArticleDetailAdapter in a ListView shows before and after
 * loading comment page 1. The server gets three comments, the third a reply to the second, while
 * the article holds only the first two, so the second printout shows the reply that only the
 * loaded page carries. It borrows the builders, the row reader and the looper wait from
 * ArticleDetailAdapterTest.
 */
package com.naver.plug.cafe.ui.article;

import android.app.Application;
import android.widget.ListView;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.model.ArticleDetail;
import com.naver.plug.cafe.ui.write.model.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/**
 * The adapter's short example: an article with two comments in a ListView, then comment page 1
 * loaded from the stand-in Cafe API. Not part of `mvn test`; run it with
 * mvn -q -B test -Dtest=ArticleAdapterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleAdapterExample {

    @Test
    public void showAnArticleAndLoadACommentPage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppInfoUtil.init(context);
        StandInServer server = StandInServer.start();
        // Cleared so the server holds only the three comments added below.
        server.cafe.clear();
        int first = server.cafe.addComment(0, "ann", "Ann", "Nice patch!");
        int second = server.cafe.addComment(0, "bo", "Bo", "When does the event start?");
        // addComment returns the new comment's number; giving second as the parent makes this a
        // reply to Bo's comment.
        server.cafe.addComment(second, "cy", "Cy", "At noon, with the restart.");

        ArticleDetail article = ArticleDetailAdapterTest.article(new Text("Servers restart at noon."));
        article.comments.add(ArticleDetailAdapterTest.comment(first, 0, "Ann", "Nice patch!"));
        article.comments.add(ArticleDetailAdapterTest.comment(second, 0, "Bo", "When does the event start?"));
        article.commentCount = 2;

        ListView list = new ListView(context);
        // The listener for requests for more comments does nothing here.
        ArticleDetailAdapter adapter = new ArticleDetailAdapter(context, (lastCommentNo, prevPage) -> { }, true);
        list.setAdapter(adapter);
        adapter.setArticle(article, new Responses.CafeInfo());
        print("The article with two comments:", ArticleDetailAdapterTest.shown(list));

        adapter.loadComments(context, 1);
        // Comment 3 is the reply, which only the loaded page brings.
        ArticleDetailAdapterTest.idleUntil(() -> adapter.getComment(3) != null);
        print("After comment page 1 from the stand-in Cafe API:", ArticleDetailAdapterTest.shown(list));
    }

    private static void print(String title, List<String> rows) {
        System.out.println(title);
        for (int i = 0; i < rows.size(); i++) {
            // Rows with no visible text are printed as a label, so they are not lost in the
            // output.
            System.out.println("  row " + i + ": " + (rows.get(i).isEmpty() ? "(empty space)" : rows.get(i)));
        }
    }
}
