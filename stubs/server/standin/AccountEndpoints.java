package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the SDK's account and user servers: players (cyid), their sessions (cysid), the
 * accounts bound to them (type "5" Facebook, "6" Google, "9" email, each an open id), guest
 * players by device, and take-over codes. Everything is kept in memory.
 *
 * <p>Store API for the other endpoint classes (all thread-safe):
 * <ul>
 * <li>{@link #createUser()}: a new player, returns its cyid;</li>
 * <li>{@link #hasUser(String)}: whether a cyid is known;</li>
 * <li>{@link #openSession(String)}: a new session of a player, returns its cysid;</li>
 * <li>{@link #sessionInfo(String)}: opens a session and returns {@code {"cyid","cysid"}};</li>
 * <li>{@link #cyidOfSession(String)}: the player of a session, or null;</li>
 * <li>{@link #findBound(String, String)}: the cyid an (type, openid) is bound to, or null;</li>
 * <li>{@link #bind(String, String, String, String)}: binds an (type, openid) to a cyid, returns 0
 * or the error code ({@link #NO_USER}, {@link #BOUND_ELSEWHERE}, {@link #TYPE_TAKEN});</li>
 * <li>{@link #unbind(String, String, String)}: drops a bind, returns whether there was one;</li>
 * <li>{@link #binds(String)}: a player's binds as {@code [{"type","platform","openid","nick"}]};</li>
 * <li>{@link #answer(int, Object)}: the user server's answer {@code {"code","info"|"msg"}}.</li>
 * </ul>
 * Codes this class answers: 0 ok, 101 no such player, 201 a parameter is missing, 203 the account
 * is bound to another player, 204 the player has another account of that type bound, 205 no player
 * is bound to the account, 301 wrong take-over code or password, 302 no take-over code issued,
 * 303 empty take-over password.
 */
public class AccountEndpoints {

    public static final String TYPE_FACEBOOK = "5";
    public static final String TYPE_GOOGLE = "6";
    public static final String TYPE_EMAIL = "9";

    public static final int NO_USER = 101;
    public static final int MISSING = 201;
    public static final int BOUND_ELSEWHERE = 203;
    public static final int TYPE_TAKEN = 204;
    public static final int NOT_BOUND = 205;
    public static final int WRONG_TAKE_OVER = 301;
    public static final int NO_TAKE_OVER = 302;
    public static final int EMPTY_PASSWORD = 303;

    private static class User {
        final String cyid;
        /** type -> {openid, nick} */
        final Map<String, String[]> binds = new LinkedHashMap<>();
        String takeOverCode;
        String takeOverPassword;

        User(String cyid) {
            this.cyid = cyid;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextCyid = new AtomicLong(10000001);
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> takeOverCodes = new HashMap<>();

    // ---------- the store ----------

    public synchronized String createUser() {
        String cyid = String.valueOf(nextCyid.getAndIncrement());
        users.put(cyid, new User(cyid));
        return cyid;
    }

    public synchronized boolean hasUser(String cyid) {
        return cyid != null && users.containsKey(cyid);
    }

    public synchronized String openSession(String cyid) {
        String cysid = token(32);
        sessions.put(cysid, cyid);
        return cysid;
    }

    public JSONObject sessionInfo(String cyid) throws Exception {
        return new JSONObject().put("cyid", cyid).put("cysid", openSession(cyid));
    }

    public synchronized String cyidOfSession(String cysid) {
        return cysid == null ? null : sessions.get(cysid);
    }

    public synchronized String findBound(String type, String openid) {
        for (User user : users.values()) {
            String[] bound = user.binds.get(type);
            if (bound != null && bound[0].equals(openid)) {
                return user.cyid;
            }
        }
        return null;
    }

    public synchronized int bind(String cyid, String type, String openid, String nick) {
        User user = cyid == null ? null : users.get(cyid);
        if (user == null) {
            return NO_USER;
        }
        String owner = findBound(type, openid);
        if (owner != null && !owner.equals(cyid)) {
            return BOUND_ELSEWHERE;
        }
        if (owner == null && user.binds.containsKey(type)) {
            return TYPE_TAKEN;
        }
        user.binds.put(type, new String[]{openid, nick == null ? "" : nick});
        return 0;
    }

    public synchronized boolean unbind(String cyid, String type, String openid) {
        User user = cyid == null ? null : users.get(cyid);
        String[] bound = user == null ? null : user.binds.get(type);
        if (bound == null || !bound[0].equals(openid)) {
            return false;
        }
        user.binds.remove(type);
        return true;
    }

    public synchronized JSONArray binds(String cyid) throws Exception {
        JSONArray list = new JSONArray();
        User user = users.get(cyid);
        if (user != null) {
            for (Map.Entry<String, String[]> bind : user.binds.entrySet()) {
                list.put(new JSONObject().put("type", bind.getKey()).put("platform", platform(bind.getKey()))
                        .put("openid", bind.getValue()[0]).put("nick", bind.getValue()[1]));
            }
        }
        return list;
    }

    /** The user server's answer: code "0" with its info, or the code with a message. */
    public static JSONObject answer(int code, Object info) throws Exception {
        JSONObject answer = new JSONObject().put("code", String.valueOf(code));
        return code == 0 ? answer.put("info", info) : answer.put("msg", String.valueOf(info));
    }

    static String platform(String type) {
        switch (type) {
            case TYPE_FACEBOOK:
                return "facebook";
            case TYPE_GOOGLE:
                return "googleplus";
            case TYPE_EMAIL:
                return "email";
            default:
                return type;
        }
    }

    static String type(String platform) {
        for (String type : new String[]{TYPE_FACEBOOK, TYPE_GOOGLE, TYPE_EMAIL}) {
            if (platform(type).equals(platform)) {
                return type;
            }
        }
        return platform;
    }

    private String token(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(letters.charAt(random.nextInt(letters.length())));
        }
        return token.toString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    // ---------- the endpoints ----------

    void register(StandInServer server) {
        // The account server: JSON bodies, answers {"status", "message", ...}.
        server.route("/account/user/regist", request -> {
            String device = request.json().optString("device_id");
            if (empty(device)) {
                return new JSONObject().put("status", 1).put("message", "device_id is missing");
            }
            String cyid = guest(device);
            return new JSONObject().put("status", 0).put("message", "ok")
                    .put("token", openSession(cyid)).put("cnmaster", cyid);
        });
        server.route("/account/user/unbind", request -> {
            JSONObject body = request.json();
            boolean done = unbind(body.optString("user_id"), type(body.optString("platform")), body.optString("open_oid"));
            return new JSONObject().put("status", done ? 0 : 1)
                    .put("message", done ? "unbind success" : "no such bind");
        });
        server.route("/account/user/openid", request -> {
            String cyid = cyidOfSession(request.json().optString("token"));
            if (cyid == null) {
                return new JSONObject().put("status", 1).put("message", "unknown token");
            }
            JSONArray bindInfo = new JSONArray();
            JSONArray binds = binds(cyid);
            for (int i = 0; i < binds.length(); i++) {
                bindInfo.put(new JSONObject().put("platform", binds.getJSONObject(i).getString("platform"))
                        .put("open_oid", binds.getJSONObject(i).getString("openid")));
            }
            return new JSONObject().put("status", 0)
                    .put("data", new JSONObject().put("oid", cyid).put("bind_info", bindInfo));
        });

        // The user server: form bodies, answers {"code", "info"|"msg"}.
        server.route("/user/V3/login/guest", request -> {
            String device = request.form().get("device");
            return empty(device) ? answer(MISSING, "device is missing") : answer(0, sessionInfo(guest(device)));
        });
        server.route("/user/V3/login/openid", request -> {
            Map<String, String> form = request.form();
            String type = form.get("type"), openid = form.get("openid");
            if (empty(type) || empty(openid)) {
                return answer(MISSING, "type and openid are required");
            }
            synchronized (this) {
                String cyid = findBound(type, openid);
                if (cyid == null) {
                    cyid = createUser();
                    bind(cyid, type, openid, form.get("nick"));
                }
                return answer(0, sessionInfo(cyid));
            }
        });
        server.route("/user/V3/bind/openid", request -> {
            Map<String, String> form = request.form();
            String cyid = form.get("cyid"), type = form.get("type"), openid = form.get("openid");
            if (empty(type) || empty(openid)) {
                return answer(MISSING, "type and openid are required");
            }
            int code = bind(cyid, type, openid, form.get("nick"));
            return answer(code, code == 0
                    ? new JSONObject().put("cyid", cyid).put("type", type).put("openid", openid)
                    : "bind refused");
        });
        server.route("/user/V3/switch/openid", request -> {
            Map<String, String> form = request.form();
            String cyid = findBound(form.get("type"), form.get("openid"));
            return cyid == null ? answer(NOT_BOUND, "no player is bound to it") : answer(0, sessionInfo(cyid));
        });
        server.route("/user/V3/get/bindInfo", request -> {
            String cyid = request.form().get("cyid");
            return hasUser(cyid)
                    ? answer(0, new JSONObject().put("cyid", cyid).put("bind", binds(cyid)))
                    : answer(NO_USER, "no such player");
        });

        // Take-over codes: a player gets a code with a password, and another device logs in with both.
        server.route("/user/V3/takeover/get", request -> takeOver(request.form(), true));
        server.route("/user/V3/takeover/update", request -> takeOver(request.form(), false));
        server.route("/user/V3/takeover/login", request -> {
            Map<String, String> form = request.form();
            synchronized (this) {
                String cyid = takeOverCodes.get(String.valueOf(form.get("takeOverCode")).toUpperCase());
                User user = cyid == null ? null : users.get(cyid);
                if (user == null || !user.takeOverPassword.equals(form.get("password"))) {
                    return answer(WRONG_TAKE_OVER, "wrong take-over code or password");
                }
                return answer(0, sessionInfo(cyid));
            }
        });
        server.route("/user/V3/takeover/search", request -> {
            String cyid = request.form().get("cyid");
            synchronized (this) {
                User user = cyid == null ? null : users.get(cyid);
                if (user == null) {
                    return answer(NO_USER, "no such player");
                }
                if (user.takeOverCode == null) {
                    return answer(NO_TAKE_OVER, "no take-over code issued");
                }
                return answer(0, new JSONObject().put("cyid", cyid).put("takeOverCode", user.takeOverCode));
            }
        });
    }

    private synchronized String guest(String device) {
        String cyid = guests.get(device);
        if (cyid == null) {
            cyid = createUser();
            guests.put(device, cyid);
        }
        return cyid;
    }

    /** Issues a player's take-over code (issue) or changes its password (not issue). */
    private synchronized JSONObject takeOver(Map<String, String> form, boolean issue) throws Exception {
        User user = users.get(form.get("cyid"));
        String password = form.get("password");
        if (user == null) {
            return answer(NO_USER, "no such player");
        }
        if (empty(password)) {
            return answer(EMPTY_PASSWORD, "the password is empty");
        }
        if (!issue && user.takeOverCode == null) {
            return answer(NO_TAKE_OVER, "no take-over code issued");
        }
        if (user.takeOverCode == null) {
            do {
                user.takeOverCode = token(10);
            } while (takeOverCodes.containsKey(user.takeOverCode));
            takeOverCodes.put(user.takeOverCode, user.cyid);
        }
        user.takeOverPassword = password;
        return answer(0, new JSONObject().put("takeOverCode", user.takeOverCode));
    }
}
