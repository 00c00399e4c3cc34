package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stands in for the user server's email accounts, its agreement texts and its login types. An
 * email account is a player of {@link AccountEndpoints}' store with the email bound to it (type
 * "9"); this class keeps its password and the verify codes it "mails": each code is printed and
 * kept for {@link #lastCode(String)}. Answers are the user server's {@code {"code","info"|"msg"}}.
 *
 * <p>Codes this class answers, besides the store's 101, 203 and 204: 0 ok, 241 the email is not
 * registered, 242 not an email, 243 the email is already registered, 244 wrong password, 245 the
 * password is not 6 to 18 characters, 403 wrong verify code, 501 no agreement text.
 */
public class EmailEndpoints {

    public static final int NOT_REGISTERED = 241;
    public static final int BAD_EMAIL = 242;
    public static final int REGISTERED = 243;
    public static final int WRONG_PASSWORD = 244;
    public static final int BAD_PASSWORD = 245;
    public static final int WRONG_CODE = 403;
    public static final int NO_AGREEMENT = 501;

    /** The verify code's sendtype for a registration and for a new password. */
    static final String SEND_REGISTER = "3";
    static final String SEND_PASSWORD = "4";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final AccountEndpoints account;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    /** email + " " + sendtype -> the code last mailed */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** platform + " " + type + " " + language -> text */
    private final Map<String, String> agreements = new HashMap<>();
    private final Map<String, List<String>> loginTypes = new HashMap<>();

    public EmailEndpoints(AccountEndpoints account) {
        this.account = account;
        loginTypes.put("android", Arrays.asList("guest", "facebook", "google", "jianguo"));
    }

    /** The verify code last mailed to the email, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(email);
    }

    /** Publishes an agreement text ("tos" or "pp") of a platform in a language. */
    public synchronized void publishAgreement(String platform, String type, String language, String text) {
        agreements.put(platform + " " + type + " " + language, text);
    }

    /** The login types offered to a system: "guest", "facebook", "google", "jianguo" (email). */
    public synchronized void setLoginTypes(String system, String... types) {
        loginTypes.put(system, Arrays.asList(types));
    }

    void register(StandInServer server) {
        server.route("/user/email/send", request -> sendCode(request.form()));
        server.route("/user/V3/register/email", request -> registerEmail(request.form()));
        server.route("/user/V3/login/email", request -> loginEmail(request.form(), true));
        server.route("/user/V3/switch/email", request -> loginEmail(request.form(), false));
        server.route("/user/V3/update/emailpwdNobinding", request -> setPassword(request.form()));
        server.route("/user/V3/get/ppmsg", request -> agreement(request.form()));
        server.route("/user/V3/get/loginType", request -> {
            List<String> types;
            synchronized (this) {
                types = loginTypes.getOrDefault(request.form().get("system"), new ArrayList<String>());
            }
            return new JSONObject().put("code", "0").put("info", new JSONArray(types));
        });
    }

    private String owner(String email) {
        return account.findBound(AccountEndpoints.TYPE_EMAIL, email);
    }

    private synchronized JSONObject sendCode(Map<String, String> form) throws Exception {
        String email = form.get("email"), sendType = form.get("sendtype");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return AccountEndpoints.answer(BAD_EMAIL, "not an email");
        }
        if (SEND_REGISTER.equals(sendType) && owner(email) != null) {
            return AccountEndpoints.answer(REGISTERED, "the email is already registered");
        }
        if (SEND_PASSWORD.equals(sendType) && owner(email) == null) {
            return AccountEndpoints.answer(NOT_REGISTERED, "the email is not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + " " + sendType, code);
        lastCodes.put(email, code);
        System.out.println("[stand-in server] mail to " + email + " (" + form.get("lag") + "): verify code " + code);
        return AccountEndpoints.answer(0, new JSONObject().put("email", email));
    }

    /** Checks the mailed code and uses it up. */
    private boolean takeCode(String email, String sendType, String code) {
        String key = email + " " + sendType;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static boolean badPassword(String password) {
        return password == null || password.length() < 6 || password.length() > 18;
    }

    /** A new player for the email, or (with cyid) the email bound to that player. */
    private synchronized JSONObject registerEmail(Map<String, String> form) throws Exception {
        String email = form.get("email"), cyid = form.get("cyid"), password = form.get("password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return AccountEndpoints.answer(BAD_EMAIL, "not an email");
        }
        if (badPassword(password)) {
            return AccountEndpoints.answer(BAD_PASSWORD, "the password is not 6 to 18 characters");
        }
        if (owner(email) != null) {
            return AccountEndpoints.answer(REGISTERED, "the email is already registered");
        }
        if (!takeCode(email, SEND_REGISTER, form.get("verifycode"))) {
            return AccountEndpoints.answer(WRONG_CODE, "wrong verify code");
        }
        boolean isNew = cyid == null;
        if (isNew) {
            cyid = account.createUser();
        }
        int code = account.bind(cyid, AccountEndpoints.TYPE_EMAIL, email, email);
        if (code != 0) {
            return AccountEndpoints.answer(code, "bind refused");
        }
        passwords.put(email, password);
        return isNew ? AccountEndpoints.answer(0, account.sessionInfo(cyid))
                : AccountEndpoints.answer(0, new JSONObject().put("cyid", cyid).put("email", email));
    }

    /**
     * A new session of the email's player. A login with a cyid (from the bind dialog) only passes
     * for the player the email is bound to.
     */
    private synchronized JSONObject loginEmail(Map<String, String> form, boolean withCyid) throws Exception {
        String email = form.get("email"), cyid = form.get("cyid");
        String owner = email == null ? null : owner(email);
        if (owner == null) {
            return AccountEndpoints.answer(NOT_REGISTERED, "the email is not registered");
        }
        String password = passwords.get(email);
        if (password == null || !password.equals(form.get("password"))) {
            return AccountEndpoints.answer(WRONG_PASSWORD, "wrong password");
        }
        if (withCyid && cyid != null && !cyid.equals(owner)) {
            return AccountEndpoints.answer(AccountEndpoints.BOUND_ELSEWHERE, "the email is bound to another player");
        }
        return AccountEndpoints.answer(0, account.sessionInfo(owner));
    }

    private synchronized JSONObject setPassword(Map<String, String> form) throws Exception {
        String email = form.get("email"), password = form.get("newPassword");
        if (email == null || owner(email) == null) {
            return AccountEndpoints.answer(NOT_REGISTERED, "the email is not registered");
        }
        if (badPassword(password)) {
            return AccountEndpoints.answer(BAD_PASSWORD, "the password is not 6 to 18 characters");
        }
        if (!takeCode(email, SEND_PASSWORD, form.get("verifycode"))) {
            return AccountEndpoints.answer(WRONG_CODE, "wrong verify code");
        }
        passwords.put(email, password);
        return AccountEndpoints.answer(0, new JSONObject().put("email", email));
    }

    /** The text in the language asked for, else in English; the answer's text is its "msg". */
    private synchronized JSONObject agreement(Map<String, String> form) throws Exception {
        String key = form.get("platform") + " " + form.get("type") + " ";
        String text = agreements.get(key + form.get("lag"));
        if (text == null) {
            text = agreements.get(key + "en");
        }
        if (text == null) {
            return AccountEndpoints.answer(NO_AGREEMENT, "no agreement text");
        }
        return new JSONObject().put("code", "0").put("msg", text);
    }
}
