package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The push server (push token registration, pushes it sends and their delivery receipts) and
 * the user server's banners, banner images and game server lists. It keeps what it is told and
 * what it publishes, and computes every answer from that.
 */
public class PushEndpoints {

    /** A receipt the push server accepted: which push reached which device. */
    public static class Receipt {
        public final String sendId;
        public final String device;

        Receipt(String sendId, String device) {
            this.sendId = sendId;
            this.device = device;
        }
    }

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    public final List<Receipt> receipts = new CopyOnWriteArrayList<>();
    private final List<JSONObject> banners = new CopyOnWriteArrayList<>();
    private final List<JSONObject> servers = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private StandInServer server;

    /** The push token a device registered last, or null. */
    public String tokenOf(String device) {
        return tokens.get(device);
    }

    /** Sends a push: returns its sendId, which a device's receipt must name. */
    public String send(String body) {
        String sendId = "push-" + lastId.incrementAndGet();
        sent.put(sendId, body);
        return sendId;
    }

    /** Publishes a banner of a game; its image is a PNG of one colour (0xRRGGBB). Returns its id. */
    public int publishBanner(String appKey, int type, boolean forced, String gameJson, String clickUrl, int rgb) throws Exception {
        final int id = lastId.incrementAndGet();
        String path = "/user/banner/image/" + id + ".png";
        banners.add(new JSONObject().put("appkey", appKey).put("id", id).put("type", type).put("isForced", forced)
                .put("gameJson", gameJson).put("clickUrl", clickUrl)
                .put("url", "http://127.0.0.1:" + StandInServer.PORT + path));
        server.route(path, request -> png(rgb));
        return id;
    }

    /** Opens a game server of a game. */
    public void publishServer(String appKey, String id, String name) throws Exception {
        servers.add(new JSONObject().put("appkey", appKey).put("id", id).put("name", name));
    }

    void register(StandInServer server) {
        this.server = server;
        server.route("/push/push/regist", request -> {
            JSONObject body = request.json();
            if (body.optString("token").isEmpty() || body.optString("code").isEmpty()) {
                return new JSONObject().put("code", 1).put("msg", "token and code are required");
            }
            tokens.put(body.getString("code"), body.getString("token"));
            return new JSONObject().put("code", 0);
        });
        server.route("/push/push/reply", request -> {
            JSONObject body = request.json();
            String sendId = body.optString("sendId");
            if (!sent.containsKey(sendId)) {
                return new JSONObject().put("code", 1).put("msg", "no push " + sendId);
            }
            if (!body.optString("token").equals(tokens.get(body.optString("code")))) {
                return new JSONObject().put("code", 2).put("msg", "token not registered for this device");
            }
            receipts.add(new Receipt(sendId, body.getString("code")));
            return new JSONObject().put("code", 0);
        });
        server.route("/user/V3/get/banner", request -> new JSONObject().put("code", "0")
                .put("info", ofApp(banners, request.form().get("appkey"))));
        server.route("/user/V3/get/serverlist", request -> {
            JSONArray list = ofApp(servers, request.form().get("appkey"));
            if (list.length() == 0) {
                return new JSONObject().put("code", "1").put("msg", "no server for " + request.form().get("appkey"));
            }
            return new JSONObject().put("code", "0").put("info", list);
        });
    }

    private static JSONArray ofApp(List<JSONObject> all, String appKey) {
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject item : all) {
            if (item.optString("appkey").equals(appKey)) {
                of.add(item);
            }
        }
        return new JSONArray(of);
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 32, 18);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
