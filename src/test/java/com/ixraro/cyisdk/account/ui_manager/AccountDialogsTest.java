/*
 * Drives the account dialogs under Robolectric the way a player would, against the server returned
 * by StandInServer.start(). Views are found by the localized text or hint of a resource name,
 * clicked after the dialogs' double-tap timestamp is reset, and the main looper is idled between
 * steps so that work posted from network threads runs. Each test starts an AccountManager flow
 * with a Result callback and walks through the dialogs it opens. It then checks the callback's
 * JSON, the server's records, the shared preferences and the local database. AccountManager is a
 * singleton, so setUp resets its session, login type, agreement-tip flag and logo type before each
 * test.
 */
package com.ixraro.cyisdk.account.ui_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.game.CYISDKPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.AccountEndpoints;
import standin.StandInServer;

/** The login and email dialogs, driven as a user would, against the stand-in user server. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    /**
     * Static because JUnit makes a new instance for each test, so every address handed out in a
     * run is distinct.
     */
    private static final AtomicInteger emails = new AtomicInteger();
    /**
     * Its public fields are written directly here and in tests, and they keep their values across
     * tests unless setUp resets them.
     */
    private final AccountManager manager = AccountManager.getInstance();
    private Application context;
    private StandInServer server;

    /**
     * Holds whichever outcome arrives, the success string or the ISDKException, in one future, so
     * a test can wait for either and then check its type. CompletableFuture.complete ignores any
     * later completion.
     */
    static class Result implements ISDKCallback<String> {
        final CompletableFuture<Object> future = new CompletableFuture<>();

        @Override
        public void onSuccess(String data) {
            future.complete(data);
        }

        @Override
        public void onError(ISDKException e) {
            future.complete(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // InitUtil.init must run before any manager call, and its own outcome goes into a Result
        // that is never read.
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        InitUtil.init(context, new Result());
        // Clears any session saved by an earlier test; the first test shows that a saved session
        // makes login_Third answer without opening a dialog.
        manager.cleanToken(context);
        manager.loginType = 0;
        manager.userAgreementTipHidden = false;
        manager.setLogoType(AccountManager.LogoType.GameNuts);
        // Every test starts with five login types offered; individual tests may narrow the list.
        server.email.setLoginTypes("android", "guest", "facebook", "google", "jianguo");
    }

    // ---------- a user's hands and eyes ----------

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time, idling the main looper so callbacks posted by
        // the SDK run, and sleeping so its background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds flushes work queued in the same pass, such as a
        // dismissal posted after a callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * When onError was called, the assertion fails with the exception's text as its message;
     * otherwise the success data is parsed as JSON.
     */
    private static JSONObject success(Result result) throws Exception {
        until(result.future::isDone);
        Object answer = result.future.get();
        assertTrue(String.valueOf(answer), answer instanceof String);
        return new JSONObject((String) answer);
    }

    /**
     * Idling first lets a dialog whose show() was posted appear; getLatestDialog returns the most
     * recently shown dialog, and the check fails if it has already been dismissed.
     */
    private static Dialog showing() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Walks depth-first and collects only views for which isShown is true, which is false when the
     * view or any ancestor is hidden.
     */
    private static List<View> views(View view, List<View> into) {
        if (view.isShown()) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The shown text, button or field whose text or hint is the resource's text, or null. */
    private static TextView find(Dialog dialog, String name) {
        String text = ResourcesUtil.getMessage(name);
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // Because && binds tighter than ||, the hint comparison applies only to an EditText. A
            // field therefore stays findable by its hint after type() has changed its text, so the
            // same field can be filled several times.
            if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                    || view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint())))) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static TextView get(Dialog dialog, String name) {
        TextView view = find(dialog, name);
        // Fails with the resource name as its message when nothing shown matches.
        assertNotNull(name, view);
        return view;
    }

    /** The shown view with the text, or null. */
    private static TextView withText(Dialog dialog, String text) {
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // A substring match that returns the first view in depth-first order; for example,
            // "(403)" matches a longer error message that ends with it.
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The shown image buttons drawn with the mipmap. */
    private static List<ImageButton> images(Dialog dialog, String mipmap) {
        List<ImageButton> found = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // Compares the resource id that Robolectric recorded for the background drawable with
            // the mipmap's id; buttons without a background are skipped.
            if (view instanceof ImageButton && view.getBackground() != null
                    && shadowOf(view.getBackground()).getCreatedFromResId() == ResourcesUtil.getMipmap(mipmap)) {
                found.add((ImageButton) view);
            }
        }
        return found;
    }

    /** Clicks after the dialogs' 1.5 s guard against double taps has passed. */
    private static void click(View view) throws Exception {
        // setLong(null, ...) works only because lastClickTime is static on BaseDialog. Zeroing it
        // makes the next click fall outside the guard window.
        Field lastClickTime = BaseDialog.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        // performClick returns true only when a click listener is attached, so this fails on a
        // view that does nothing.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Dialog dialog, String field, String text) {
        get(dialog, field).setText(text);
    }

    private static void untilNotice(Dialog dialog, String name) throws InterruptedException {
        String text = ResourcesUtil.getMessage(name);
        // Waits for the message's text anywhere in the dialog, as a substring.
        until(() -> withText(dialog, text) != null);
    }

    private String newEmail() {
        return "player" + emails.incrementAndGet() + "@example.org";
    }

    /** Registers the email with its own player the way the SDK does; returns the cyid. */
    private String register(String email, String password) throws Exception {
        CompletableFuture<Object> sent = new CompletableFuture<>();
        // Asks the server to mail a code to the address (sendtype 3), then registers using the
        // code the server recorded for it. Only the completion of the send is awaited, not its
        // outcome.
        manager.emailCodeSend(context, new JSONObject().put("email", email).put("sendtype", 3), new NewAccountCallback() {
            @Override
            public void onSuccess(int code, String message) {
                sent.complete(message);
            }

            @Override
            public void onError(ISDKException e) {
                sent.complete(e);
            }
        });
        until(sent::isDone);
        Result registered = new Result();
        manager.emailRegAndBind(context, true, new JSONObject().put("email", email)
                .put("verifycode", server.email.lastCode(email)).put("password", password), registered);
        // Registration must succeed; the returned cyid is the new player's.
        return success(registered).getString("cyid");
    }

    /** Fills in a registration or new-password dialog with the mailed code and submits it. */
    private void fillWithMailedCode(Dialog dialog, String email, String password, String submit) throws Exception {
        type(dialog, "isdk_third_email_reg_editText_email", email);
        // Recording the previous code makes the wait end only on a freshly mailed one. While
        // before is null, equals(null) is false, so the first non-null code ends the wait.
        String before = server.email.lastCode(email);
        click(get(dialog, "isdk_third_email_reg_button_verifyCode"));
        until(() -> server.email.lastCode(email) != null && !server.email.lastCode(email).equals(before));
        // The dialog must show this notice before the code is typed in.
        untilNotice(dialog, "isdk_errormessage_0");
        type(dialog, "isdk_third_email_reg_editText_verifycode", server.email.lastCode(email));
        type(dialog, "isdk_third_email_reg_editText_password", password);
        click(get(dialog, submit));
    }

    // ---------- the jobs ----------

    @Test
    public void loginDialogOffersTheServersLoginTypesAndSignsInAsGuest() throws Exception {
        // Narrows the login types; getLoginType stores a bit mask in preferences, and the wait
        // expects 4 | 8, which is 12.
        server.email.setLoginTypes("android", "guest", "jianguo");
        manager.getLoginType(context, null);
        until(() -> SPUtils.getLoginType(context) == (4 | 8));

        Result result = new Result();
        manager.login_Third(context, result);
        Dialog dialog = showing();
        assertNotNull(find(dialog, "isdk_third_login_email_login"));
        assertNull(find(dialog, "isdk_third_login_fb_login"));
        assertNull(find(dialog, "isdk_third_login_google_login"));
        assertNotNull(find(dialog, "isdk_third_email_reg_textView_xieyi2"));

        click(get(dialog, "isdk_third_login_guest_login"));
        // A guest login must create the user on the server and close the dialog.
        String cyid = success(result).getString("cyid");
        assertTrue(server.account.hasUser(cyid));
        assertFalse(dialog.isShowing());

        Result cached = new Result();
        // The second call answers from the saved session with the same cyid, and the latest dialog
        // is still the first one, so no new dialog was shown.
        manager.login_Third(context, cached);
        assertEquals(cyid, success(cached).getString("cyid"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailLoginRejectsBadInputAndSignsInWithTheRightPassword() throws Exception {
        String email = newEmail();
        String cyid = register(email, "secret1");

        Result result = new Result();
        manager.customLoginWithType(context, AccountManager.LoginType.Email, result);
        Dialog dialog = showing();
        // Counts the email logins the server has received so far. The malformed address and the
        // short password below are rejected in the dialog, so this count stays the same.
        int requests = server.receivedAt("/user/V3/login/email").size();
        type(dialog, "isdk_third_email_login_editText_password", "secret1");
        type(dialog, "isdk_third_email_login_editText_email", "player-at-example.org");
        click(get(dialog, "isdk_third_email_login_button_login"));
        untilNotice(dialog, "isdk_errormessage_242");
        type(dialog, "isdk_third_email_login_editText_email", email);
        type(dialog, "isdk_third_email_login_editText_password", "12345");
        click(get(dialog, "isdk_third_email_login_button_login"));
        untilNotice(dialog, "isdk_errormessage_245");
        assertEquals(requests, server.receivedAt("/user/V3/login/email").size());

        get(dialog, "isdk_third_email_login_editText_password").setText("secret2");
        click(get(dialog, "isdk_third_email_login_button_login"));
        untilNotice(dialog, "isdk_errormessage_244");
        assertFalse(result.future.isDone());

        get(dialog, "isdk_third_email_login_editText_password").setText("secret1");
        click(get(dialog, "isdk_third_email_login_button_login"));
        // Success also saves the session id in preferences and records the email with its cyid in
        // the local database.
        JSONObject session = success(result);
        assertEquals(cyid, session.getString("cyid"));
        assertEquals(session.getString("cysid"), SPUtils.getCYSIDSP(context));
        assertEquals(cyid, CYISDKDBHelper.getInstance(context).queryData(email).getCyId());
        until(() -> !dialog.isShowing());
    }

    @Test
    public void unregisteredEmailGoesOnToRegistrationWithTheMailedCode() throws Exception {
        // Publishes terms that the agreement dialog fetches; the dialog is then recognised by
        // their first words.
        server.email.publishAgreement("gamenuts", "tos", "en", "Play fair and keep your password to yourself.");
        String email = newEmail();
        Result result = new Result();
        // With no saved session, getCYSID opens the login dialog, which the next line reads
        // through showing().
        CYISDKPlatform.getInstance().getCYSID(context, result);
        click(get(showing(), "isdk_third_login_email_login"));
        Dialog login = showing();
        type(login, "isdk_third_email_login_editText_email", email);
        type(login, "isdk_third_email_login_editText_password", "secret1");
        click(get(login, "isdk_third_email_login_button_login"));

        // The server does not know the email: the registration dialog opens with it.
        until(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
        Dialog registration = showing();
        untilNotice(registration, "isdk_errormessage_241");
        assertEquals(email, get(registration, "isdk_third_email_reg_editText_email").getText().toString());

        click(get(registration, "isdk_third_email_reg_textView_xieyi2"));
        Dialog terms = showing();
        until(() -> withText(terms, "Play fair") != null);
        terms.dismiss();

        // The first submit is refused with the agreement notice because the box is unticked.
        // Ticking the icon_unchoose image and submitting again completes the registration.
        fillWithMailedCode(registration, email, "secret1", "isdk_third_email_reg_button_reg");
        untilNotice(registration, "isdk_third_email_reg_textView_xieyi_Notice");
        click(images(registration, "icon_unchoose").get(0));
        click(get(registration, "isdk_third_email_reg_button_reg"));
        JSONObject account = success(result);
        assertEquals(email, account.getString("email"));
        assertEquals(account.getString("cyid"), server.account.findBound(AccountEndpoints.TYPE_EMAIL, email));
        until(() -> !registration.isShowing());

        // The next start resumes the new player.
        Result resumed = new Result();
        // autoLogin with the saved session must return the same player and session ids without a
        // dialog.
        CYISDKPlatform.getInstance().autoLogin(context, resumed);
        JSONObject session = success(resumed);
        assertEquals(account.getString("cyid"), session.getString("cyid"));
        assertEquals(account.getString("cysid"), session.getString("cysid"));
    }

    @Test
    public void forgottenPasswordIsSetWithTheMailedCode() throws Exception {
        String email = newEmail();
        String cyid = register(email, "oldpass1");
        Result result = new Result();
        manager.customLoginWithType(context, AccountManager.LoginType.Email, result);
        Dialog login = showing();
        // The forgotten-password dialog replaces the login dialog and has no agreement link.
        click(get(login, "isdk_third_email_login_forgetpassword"));
        Dialog setPassword = showing();
        assertFalse(login.isShowing());
        assertNull(find(setPassword, "isdk_third_email_reg_textView_xieyi2"));

        type(setPassword, "isdk_third_email_reg_editText_email", email);
        click(get(setPassword, "isdk_third_email_reg_button_verifyCode"));
        until(() -> server.email.lastCode(email) != null && withText(setPassword, ResourcesUtil.getMessage("isdk_errormessage_0")) != null);
        String code = server.email.lastCode(email);
        // Changes only the first digit so the code keeps its length but is wrong: "482913" becomes
        // "182913", and "123456" becomes "223456". The server refuses it and the dialog shows
        // "(403)".
        type(setPassword, "isdk_third_email_reg_editText_verifycode", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(setPassword, "isdk_third_email_reg_editText_password", "newpass1");
        click(get(setPassword, "isdk_third_email_reg_button_setpassword"));
        until(() -> withText(setPassword, "(" + 403 + ")") != null);

        type(setPassword, "isdk_third_email_reg_editText_verifycode", code);
        click(get(setPassword, "isdk_third_email_reg_button_setpassword"));
        // After success the login dialog returns with the success notice and the email filled in,
        // so only the new password is typed.
        until(login::isShowing);
        untilNotice(login, "isdk_setPassword_success");
        assertFalse(setPassword.isShowing());
        assertEquals(email, get(login, "isdk_third_email_login_editText_email").getText().toString());
        type(login, "isdk_third_email_login_editText_password", "newpass1");
        click(get(login, "isdk_third_email_login_button_login"));
        assertEquals(cyid, success(result).getString("cyid"));
    }

    @Test
    public void bindEmailRegistersAnEmailToTheGuest() throws Exception {
        String taken = newEmail();
        // This address belongs to its own player, so binding the guest to it is expected to fail
        // with the BOUND_ELSEWHERE code shown in the dialog.
        register(taken, "secret1");
        // Registering signed in as the email's player; the device's guest comes next.
        manager.cleanToken(context);
        Result guest = new Result();
        // getDeviceId yields the device's guest player, whose cyid the bind result must carry;
        // autoLogin's outcome is not checked.
        manager.getDeviceId(context, guest);
        String cyid = success(guest).getString("cyid");
        manager.autoLogin(context, new Result());

        Result result = new Result();
        manager.EmailBind_Third(context, result);
        Dialog bind = showing();
        assertNull(find(bind, "isdk_third_login_fb_login"));
        type(bind, "isdk_third_email_login_editText_email", taken);
        type(bind, "isdk_third_email_login_editText_password", "secret1");
        click(get(bind, "isdk_third_email_login_button_login"));
        until(() -> withText(bind, "(" + AccountEndpoints.BOUND_ELSEWHERE + ")") != null);

        // Registering a fresh address from the bind dialog binds it to the guest, so the
        // callback's cyid is the guest's and not a new player's.
        click(get(bind, "isdk_third_email_login_button_register"));
        Dialog registration = showing();
        String email = newEmail();
        // The agreement is ticked before filling in, so the single submit in fillWithMailedCode is
        // enough.
        click(images(registration, "icon_unchoose").get(0));
        fillWithMailedCode(registration, email, "secret2", "isdk_third_email_reg_button_reg");
        JSONObject bound = success(result);
        assertEquals(cyid, bound.getString("cyid"));
        assertEquals(cyid, server.account.findBound(AccountEndpoints.TYPE_EMAIL, email));
    }

    @Test
    public void switchEmailAccountPicksDeletesOrTakesAnotherEmail() throws Exception {
        String first = newEmail(), second = newEmail();
        register(first, "secret1");
        // Each registration also adds the address to the local history that the switch dialog
        // lists.
        String secondCyid = register(second, "secret2");

        Result result = new Result();
        manager.switchAccountWithEmail(context, result);
        Dialog history = showing();
        assertNotNull(withText(history, first));
        // The second child of a history row is its delete control; confirming removes the address
        // from the database and from the list.
        click(((ViewGroup) withText(history, first).getParent()).getChildAt(1));
        click(get(showing(), "isdk_warning_delete_ok"));
        assertNull(CYISDKDBHelper.getInstance(context).queryData(first));
        assertNull(withText(history, first));

        click(get(history, "isdk_third_loginhistory_login_another"));
        Dialog login = showing();
        assertNotNull(get(login, "isdk_third_email_login_button_login"));
        // Going back from the email login rebuilds the history, which still lacks the deleted
        // address.
        click(images(login, "icon_back").get(0));
        Dialog again = showing();
        assertNull(withText(again, first));

        // Picking a remaining address signs in as its player without asking for a password.
        click(withText(again, second));
        JSONObject session = success(result);
        assertEquals(secondCyid, session.getString("cyid"));
        assertEquals(secondCyid, SPUtils.getCYIDSP(context));
        until(() -> !again.isShowing());

        // The email login's switch mode has no dialog for a forgotten password or a registration,
        // so it stays.
        new EmailLoginDialog(context, null, BaseDialog.DialogTypeEnum.EMAIL_SWITCH, new Result());
        Dialog switching = showing();
        click(get(switching, "isdk_third_email_login_forgetpassword"));
        click(get(switching, "isdk_third_email_login_button_register"));
        assertTrue(switching.isShowing());
    }

    @Test
    public void logoAndAgreementSettingsShapeTheDialogs() throws Exception {
        server.email.publishAgreement("cyou", "tos", "en", "Cyou terms of service.");
        manager.setLogoType(AccountManager.LogoType.Cyou);
        // The terms are published for the logo type selected just before, and this call passes
        // true; the dialog shows the terms and exactly one logo image.
        AccountManager.showUserAgreementView(context,
                AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService, true, "en");
        Dialog terms = showing();
        until(() -> withText(terms, "Cyou terms of service.") != null);
        assertEquals(1, images(terms, "icon_logo_cyou").size());
        // No privacy policy was published, so the dialog shows the error notice; this call passes
        // false, and no logo image is shown.
        AccountManager.showUserAgreementView(context,
                AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy, false, "en");
        Dialog privacy = showing();
        untilNotice(privacy, "isdk_third_email_reg_textView_xieyi_error");
        assertTrue(images(privacy, "icon_logo_cyou").isEmpty());

        // With the agreement tip hidden, a registration needs no tick.
        manager.userAgreementTipHidden = true;
        Result result = new Result();
        manager.customLoginWithType(context, AccountManager.LoginType.Email, result);
        click(get(showing(), "isdk_third_email_login_button_register"));
        // Back from the registration reopens the email login, which has no dialog before it.
        click(images(showing(), "icon_back").get(0));
        click(get(showing(), "isdk_third_email_login_button_register"));
        Dialog registration = showing();
        // With the tip hidden, the registration dialog has no agreement link, and the single
        // submit below succeeds without a tick.
        assertNull(find(registration, "isdk_third_email_reg_textView_xieyi2"));
        String email = newEmail();
        fillWithMailedCode(registration, email, "secret1", "isdk_third_email_reg_button_reg");
        assertEquals(email, success(result).getString("email"));
    }
}
