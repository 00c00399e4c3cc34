package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Naver Cafe API that the article adapter reads: the comments of one article,
 * held here as tests add them, answered as comment pages (20 comments a page, each followed by
 * its replies) and as the whole text of a comment that a page cut short.
 */
public class CafeEndpoints {

    static final int PAGE_SIZE = 20;
    /** A longer text is cut to this many characters in a page, and given a content key. */
    static final int LIST_TEXT_LENGTH = 40;

    private static class StoredComment {
        int commentNo;
        int parentCommentNo;
        String writerId;
        String writerNickname;
        String text;
    }

    private final List<StoredComment> comments = new ArrayList<>();

    /** Removes every comment. */
    public synchronized void clear() {
        comments.clear();
    }

    /** Adds a comment (parentCommentNo 0) or a reply, and returns its number. */
    public synchronized int addComment(int parentCommentNo, String writerId, String writerNickname, String text) {
        StoredComment comment = new StoredComment();
        comment.commentNo = comments.size() + 1;
        comment.parentCommentNo = parentCommentNo;
        comment.writerId = writerId;
        comment.writerNickname = writerNickname;
        comment.text = text;
        comments.add(comment);
        return comment.commentNo;
    }

    void register(StandInServer server) {
        server.route("/cafe/comments", request -> page(Integer.parseInt(request.query.get("page"))));
        server.route("/cafe/comments/text", request -> text(request.query.get("contentKey")));
    }

    private synchronized JSONObject page(int page) throws Exception {
        List<StoredComment> threads = new ArrayList<>();
        for (StoredComment comment : comments) {
            if (comment.parentCommentNo == 0) {
                threads.add(comment);
            }
        }
        JSONArray commentList = new JSONArray();
        for (StoredComment thread : threads.subList(Math.min(threads.size(), (page - 1) * PAGE_SIZE), Math.min(threads.size(), page * PAGE_SIZE))) {
            commentList.put(toJson(thread));
            for (StoredComment reply : comments) {
                if (reply.parentCommentNo == thread.commentNo) {
                    commentList.put(toJson(reply));
                }
            }
        }
        JSONObject result = new JSONObject()
                .put("count", new JSONObject().put("exposeCount", comments.size()))
                .put("commentList", commentList)
                .put("pageModel", new JSONObject().put("prevPage", page - 1));
        return new JSONObject().put("result", result);
    }

    /** A page's comment: its text cut short with a content key when long, a reply's with a mention of the writer it answers. */
    private JSONObject toJson(StoredComment comment) throws Exception {
        int replyCount = 0;
        for (StoredComment reply : comments) {
            if (reply.parentCommentNo == comment.commentNo) {
                replyCount++;
            }
        }
        JSONArray prefixes = new JSONArray();
        if (comment.parentCommentNo != 0) {
            prefixes.put("@" + comments.get(comment.parentCommentNo - 1).writerNickname + " ");
        }
        boolean cut = comment.text.length() > LIST_TEXT_LENGTH;
        return new JSONObject()
                .put("commentNo", comment.commentNo)
                .put("parentCommentNo", comment.parentCommentNo)
                .put("writerId", comment.writerId)
                .put("writerNickname", comment.writerNickname)
                .put("content", cut ? comment.text.substring(0, LIST_TEXT_LENGTH) + "..." : comment.text)
                .put("contentKey", cut ? "text-" + comment.commentNo : null)
                .put("prefixes", prefixes)
                .put("replyCount", replyCount);
    }

    private synchronized JSONObject text(String contentKey) throws Exception {
        for (StoredComment comment : comments) {
            if (("text-" + comment.commentNo).equals(contentKey) && comment.text.length() > LIST_TEXT_LENGTH) {
                return new JSONObject().put("result", comment.text);
            }
        }
        throw new StandInServer.HttpError(404, "no comment text " + contentKey);
    }
}
