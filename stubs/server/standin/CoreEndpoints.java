package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user server's version check: the newest version published for each app key, compared
 * with the version the game runs.
 */
public class CoreEndpoints {

    private final Map<String, String[]> published = new ConcurrentHashMap<>();

    /** Publishes a version of a game, with the page that has it. */
    public void publishVersion(String appKey, String version, String url) {
        published.put(appKey, new String[]{version, url});
    }

    void register(StandInServer server) {
        server.route("/user/V3/get/version", request -> {
            Map<String, String> form = request.form();
            String[] newest = published.get(form.get("appkey"));
            if (newest == null) {
                return new JSONObject().put("code", "1").put("msg", "no version published for " + form.get("appkey"));
            }
            JSONObject info = new JSONObject().put("version", newest[0]).put("url", newest[1])
                    .put("update", compareVersions(newest[0], form.get("version")) > 0);
            return new JSONObject().put("code", "0").put("info", info);
        });
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
