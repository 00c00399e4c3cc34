/*
 * Drives AccountManager's account jobs that need no dialog against a StandInServer and checks what
 * they answer, what they cache and what the server records. Each job reports to an ISDKCallback.
 * The call, data and error helpers block on a CompletableFuture until that callback fires, then
 * either return the data or check an error code. Server state outlives a single test, while setUp
 * gives each test a fresh device id and no session. It also frees the configured Facebook and
 * Google ids from any player. Jobs that have no callback are observed through the started Intents
 * or the log tags that await polls.
 */
package com.ixraro.cyisdk.account.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.AccountEndpoints;
import standin.StandInServer;
import standin.signin.SignInSettings;

/** The account jobs that need no dialog, driven through AccountManager against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * The manager is one shared instance, so setUp has to clear its session before every test.
     */
    private final AccountManager manager = AccountManager.getInstance();
    /**
     * The ids that SignInSettings sets for the sign-in services' player, which the bind and login
     * tests expect to see back.
     */
    private final String facebookId = SignInSettings.get("facebook.id");
    private final String googleId = SignInSettings.get("google.id");
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity and the SDK init, so every request made from here
        // on reaches it.
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newDevice();
        InitUtil.init(activity, new Result<>());
        manager.initFacebook(activity);
        manager.initGooglePlus(activity);
        manager.cleanToken(activity);
        // Earlier tests may have bound the stand-ins' players to someone.
        for (String[] bound : new String[][]{{AccountEndpoints.TYPE_FACEBOOK, facebookId}, {AccountEndpoints.TYPE_GOOGLE, googleId}}) {
            // findBound returns the cyid that owns the binding, or null when nobody does, and only
            // a real owner is unbound. The bind tests can then assume both ids are free.
            String owner = server.account.findBound(bound[0], bound[1]);
            if (owner != null) {
                server.account.unbind(owner, bound[0], bound[1]);
            }
        }
    }

    /** What a callback received: its data, or the ISDKException. */
    static class Result<T> implements ISDKCallback<T> {
        /**
         * Completes with either the data or the ISDKException. Only the first completion counts,
         * so a second callback is ignored.
         */
        final CompletableFuture<Object> future = new CompletableFuture<>();

        @Override
        public void onSuccess(T data) {
            future.complete(data);
        }

        @Override
        public void onError(ISDKException e) {
            future.complete(e);
        }
    }

    private static Object call(Consumer<Result<Object>> job) throws Exception {
        Result<Object> result = new Result<>();
        job.accept(result);
        // Waits at most 20 seconds. A callback that never fires ends in a TimeoutException rather
        // than a hung test.
        return result.future.get(20, TimeUnit.SECONDS);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String data(Consumer<ISDKCallback<String>> job) throws Exception {
        // The raw Consumer cast lets a job typed for ISDKCallback<String> receive a
        // Result<Object>. Any ISDKException answer fails the test with its text.
        Object answer = call((Consumer) job);
        if (answer instanceof ISDKException) {
            throw new AssertionError("failed: " + answer);
        }
        return (String) answer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ISDKException error(int code, Consumer<ISDKCallback<String>> job) throws Exception {
        // A successful answer fails here with a ClassCastException. A wrong code fails with the
        // exception's text as the assertion message.
        ISDKException error = (ISDKException) call((Consumer) job);
        assertEquals(error.toString(), code, error.getErrCode());
        return error;
    }

    private void assertMessage(String name, ISDKException error) {
        // The expected text is the app's string resource, looked up by name through ResourcesUtil,
        // so the check follows the resource's current wording.
        assertEquals(activity.getString(ResourcesUtil.getString(name)), error.getMessage());
    }

    /** Another device: a new Android id, and no session. */
    private void newDevice() {
        // A random ANDROID_ID makes the server see a device it has never met, so the next guest
        // login creates a new player.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        manager.cleanToken(activity);
    }

    private String guest() throws Exception {
        // Logs in as this device's guest through getDeviceId and keeps only the cyid.
        return new JSONObject(data(cb -> manager.getDeviceId(activity, cb))).getString("cyid");
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main Looper each
        // round so posted callbacks and activity starts run. It returns the first non-null value.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came");
    }

    @Test
    public void getDeviceIdLogsInAsTheDevicesGuestThenUsesTheCachedSession() throws Exception {
        // The first call logs in as the device's guest and stores the session in SPUtils and in
        // AccountManager.isdk_accountInfo.
        JSONObject first = new JSONObject(data(cb -> manager.getDeviceId(activity, cb)));
        assertEquals(first.getString("cyid"), SPUtils.getCYIDSP(activity));
        assertEquals(first.getString("cysid"), SPUtils.getCYSIDSP(activity));
        assertEquals(first.getString("cyid"), AccountManager.isdk_accountInfo.getCyId());
        int requests = server.receivedAt("/user/V3/login/guest").size();

        assertEquals(first.toString(), data(cb -> manager.getCYSID(activity, cb)));
        assertEquals(requests, server.receivedAt("/user/V3/login/guest").size());

        manager.cleanToken(activity);
        // After cleanToken, the same device gets back the same player with a new cysid.
        JSONObject again = new JSONObject(data(cb -> manager.getDeviceId(activity, cb)));
        assertEquals(first.getString("cyid"), again.getString("cyid"));
        assertNotEquals(first.getString("cysid"), again.getString("cysid"));

        newDevice();
        assertNotEquals(first.getString("cyid"), guest());

        manager.cleanToken(activity);
        // With no active network the call fails with 90001 before reaching the server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertMessage("isdk_core_net_error_hint", error(90001, cb -> manager.getCYSID(activity, cb)));
    }

    @Test
    public void autoLoginAnswersTheCachedSessionOnly() throws Exception {
        // With no cached session, autoLogin answers 99999 with the unknown-error text.
        ISDKException none = error(99999, cb -> manager.autoLogin(activity, cb));
        assertMessage("isdk_core_unknown_error", none);

        JSONObject session = new JSONObject(data(cb -> manager.getDeviceId(activity, cb)));
        AccountManager.isdk_accountInfo = new com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo();
        assertEquals(session.toString(), data(cb -> manager.autoLogin(activity, cb)));
        assertEquals(session.getString("cyid"), AccountManager.isdk_accountInfo.getCyId());
    }

    @Test
    public void customLoginWithTypeLogsInAsGuestFacebookOrGoogle() throws Exception {
        // The guest's cyid is kept only to prove that the Facebook login lands on a different
        // player.
        String guest = new JSONObject(data(cb -> manager.customLoginWithType(activity, AccountManager.LoginType.Guest, cb))).getString("cyid");
        manager.cleanToken(activity);

        JSONObject facebook = new JSONObject(data(cb -> manager.customLoginWithType(activity, AccountManager.LoginType.Facebook, cb)));
        // The Facebook login's player is the one the server has bound to facebookId, and its
        // session is stored.
        assertEquals(facebook.getString("cyid"), server.account.findBound(AccountEndpoints.TYPE_FACEBOOK, facebookId));
        assertEquals(facebook.getString("cysid"), SPUtils.getCYSIDSP(activity));
        assertNotEquals(guest, facebook.getString("cyid"));
        manager.cleanToken(activity);

        String google = new JSONObject(data(cb -> manager.customLoginWithType(activity, AccountManager.LoginType.Google, cb))).getString("cyid");
        assertEquals(google, server.account.findBound(AccountEndpoints.TYPE_GOOGLE, googleId));
        assertEquals(google, AccountManager.isdk_accountInfo.getCyId());
        assertNotEquals(facebook.getString("cyid"), google);

        manager.cleanToken(activity);
        // A second Facebook login after cleanToken returns the same player, so the first login
        // created the binding only once.
        assertEquals(facebook.getString("cyid"), new JSONObject(data(cb -> manager.customLoginWithType(activity, AccountManager.LoginType.Facebook, cb))).getString("cyid"));
    }

    @Test
    public void takeOverCodeMovesThePlayerToAnotherDevice() throws Exception {
        String player = guest();
        // Before any code exists, the search fails with 302. An empty password fails with 303.
        assertMessage("isdk_errormessage_302", error(302, cb -> manager.searchTakeOverCode(activity, cb)));
        assertMessage("isdk_errormessage_303", error(303, cb -> manager.getTakeOverCode(activity, "", cb)));

        String code = data(cb -> manager.getTakeOverCode(activity, "first-pw", cb));
        JSONObject search = new JSONObject(data(cb -> manager.searchTakeOverCode(activity, cb)));
        assertEquals(player, search.getString("cyid"));
        assertEquals(code, search.getString("takeOverCode"));
        // Changing the password answers the same code rather than a new one.
        assertEquals(code, data(cb -> manager.updateTakeOverCodePassWord(activity, "second-pw", cb)));

        newDevice();
        assertNotEquals(player, guest());
        // On the new device the old password is refused with 301. Only the updated one logs back
        // into the original player.
        assertMessage("isdk_errormessage_301", error(301, cb -> manager.LoginWithTakeOverCode(activity, code, "first-pw", cb)));
        JSONObject login = new JSONObject(data(cb -> manager.LoginWithTakeOverCode(activity, code, "second-pw", cb)));
        assertEquals(player, login.getString("cyid"));
        assertEquals(player, SPUtils.getCYIDSP(activity));
        assertEquals(login.getString("cysid"), AccountManager.isdk_accountInfo.getCySid());
    }

    @Test
    public void bindAttachesFacebookAndGoogleToThePlayerOnce() throws Exception {
        String player = guest();
        JSONObject facebook = new JSONObject(data(cb -> manager.bindWithFacebook(activity, cb)));
        // The bind answer carries the Facebook id as oid and the profile name. The email is saved
        // under the FBINFOSP preferences.
        assertEquals(facebookId, facebook.getString("oid"));
        assertEquals(SignInSettings.get("facebook.name"), facebook.getString("name"));
        assertEquals(SignInSettings.get("facebook.email"), SPUtils.getSPInfoByName(activity, "FBINFOSP", "email"));
        assertEquals(googleId, new JSONObject(data(cb -> manager.bindWithGooglePlus(activity, cb))).getString("oid"));
        assertEquals(player, server.account.findBound(AccountEndpoints.TYPE_FACEBOOK, facebookId));
        assertEquals(player, server.account.findBound(AccountEndpoints.TYPE_GOOGLE, googleId));
        assertEquals(player, AccountManager.isdk_accountInfo.getCyId());

        newDevice();
        guest();
        assertMessage("isdk_errormessage_203", error(203, cb -> manager.bindWithFacebook(activity, cb)));
        assertEquals(player, server.account.findBound(AccountEndpoints.TYPE_FACEBOOK, facebookId));
    }

    @Test
    public void switchMovesToThePlayerTheAccountIsBoundTo() throws Exception {
        String player = guest();
        data(cb -> manager.bindWithFacebook(activity, cb));

        newDevice();
        String other = guest();
        // The Google id is bound to nobody, so switching fails with 205 and the device keeps its
        // own player.
        assertMessage("isdk_errormessage_205", error(205, cb -> manager.switchAccountWithGooglePlus(activity, cb)));
        assertEquals(other, SPUtils.getCYIDSP(activity));

        JSONObject switched = new JSONObject(data(cb -> manager.switchAccountWithFacebook(activity, cb)));
        assertEquals(player, switched.getString("cyid"));
        assertEquals(player, SPUtils.getCYIDSP(activity));
        assertEquals(switched.getString("cysid"), AccountManager.isdk_accountInfo.getCySid());
    }

    @Test
    public void getBindInfoListsThePlayersBinds() throws Exception {
        String player = guest();
        data(cb -> manager.bindWithGooglePlus(activity, cb));
        JSONObject answer = new JSONObject(data(cb -> manager.getBindInfo(activity, cb)));
        // The answer's code is the string "0". Only the Google bind exists, because setUp freed
        // both ids, so the list has one entry.
        assertEquals("0", answer.getString("code"));
        assertEquals(player, answer.getJSONObject("info").getString("cyid"));
        JSONArray binds = answer.getJSONObject("info").getJSONArray("bind");
        assertEquals(1, binds.length());
        assertEquals("googleplus", binds.getJSONObject(0).getString("platform"));
        assertEquals(googleId, binds.getJSONObject(0).getString("openid"));
    }

    @Test
    public void facebookFriendsTokenAndReceivedRequestsNeedTheLogin() throws Exception {
        // Friends, token and received requests each fail with 90012 until a Facebook login has
        // happened.
        error(90012, cb -> manager.getFacebookFriends(activity, cb));
        error(90012, cb -> manager.getFacebookToken(activity, cb));
        error(90012, cb -> manager.getInvitedData(activity, cb));

        JSONObject me = new JSONObject(data(cb -> manager.loginWithFacebook(activity, true, cb)));
        assertEquals(facebookId, me.getString("id"));
        JSONArray friends = new JSONArray(data(cb -> manager.getFacebookFriends(activity, cb)));
        // The friend count matches the configured facebook.friends list.
        assertEquals(SignInSettings.list("facebook.friends", 2).size(), friends.length());
        assertEquals("Ren Kato", friends.getJSONObject(0).getString("name"));
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(), data(cb -> manager.getFacebookToken(activity, cb)));

        JSONObject request = new JSONArray(data(cb -> manager.getInvitedData(activity, cb))).getJSONObject(0);
        assertEquals("7310001", request.getString("id"));
        assertEquals("Ren Kato", request.getJSONObject("from").getString("name"));
    }

    @Test
    public void facebookSharesInvitesAndRequests() throws Exception {
        Bundle share = new Bundle();
        share.putString("facebook_share_content_url", "https://example.org/game");
        share.putString("facebook_share_content_description", "Level 3 done");
        share.putString("facebook_invite_message", "Play with me");
        // Sharing before the Facebook login fails with 90011.
        error(90011, cb -> manager.shareWithFacebook(activity, share, null, cb));

        data(cb -> manager.loginWithFacebook(activity, true, cb));
        // The answer is a post id that begins with facebookId and an underscore.
        assertTrue(data(cb -> manager.shareWithFacebook(activity, share, null, cb)).startsWith(facebookId + "_"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×3 PNG is shared so that the log line at 658 can check the photo's size and caption.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        data(cb -> manager.shareWithFacebook(activity, share, new ByteArrayInputStream(png.toByteArray()), cb));
        data(cb -> manager.messageShareWithUrl(activity, Uri.parse("https://example.org/event"), cb));
        String log = ShadowLog.getLogsForTag("standin.facebook").toString();
        assertTrue(log, log.contains("link https://example.org/game quote \"Level 3 done\""));
        assertTrue(log, log.contains("photo 4x3 caption \"Level 3 done\""));
        assertTrue(log, log.contains("message " + facebookId + "_"));

        // Both invite forms are checked. Each answers an entity with two friend ids whose toJson
        // mirrors its request id and id list.
        for (boolean game : new boolean[]{false, true}) {
            Result<FacebookInviteEntity> invite = new Result<>();
            if (game) {
                manager.inviteGameWithFacebook(activity, share, invite);
            } else {
                manager.inviteWithFacebook(activity, share, invite);
            }
            FacebookInviteEntity entity = (FacebookInviteEntity) invite.future.get(20, TimeUnit.SECONDS);
            assertEquals(2, entity.getFriendsIdList().size());
            JSONObject json = new JSONObject(entity.toJson());
            assertEquals(entity.getRequestId(), json.getString("requestId"));
            assertEquals(SignInSettings.list("facebook.friends", 2).get(1)[0], json.getJSONArray("friendsIdList").getString(1));
        }

        // This call has no callback, so the started Messenger Intent is polled for with await.
        manager.messageShareWithApp(activity, "2", Uri.parse("content://game/clip.mp4"));
        Intent messenger = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("video/*", messenger.getType());
        assertEquals(Uri.parse("content://game/clip.mp4"), messenger.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterShareSendsTheTextUrlAndImage() throws Exception {
        // The answer is the text and the URL joined by one space. The started Intent carries the
        // share Intent under EXTRA_INTENT.
        assertEquals("Level 3 done https://example.org/game",
                data(cb -> manager.twitterShare(activity, "Level 3 done", "https://example.org/game", null, cb)));
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("Level 3 done https://example.org/game", text.getStringExtra(Intent.EXTRA_TEXT));

        Uri image = Uri.parse("file:///sdcard/shot.png");
        data(cb -> manager.twitterShare(activity, "Look", null, image, cb));
        Intent withImage = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", withImage.getType());
        assertEquals("Look", withImage.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, withImage.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playGamesKeepsTheSignedInPlayersAchievementsAndScores() throws Exception {
        assertFalse(manager.isGooglePlusConnected());
        assertEquals(googleId, new JSONObject(data(cb -> manager.loginWithGooglePlus(activity, false, cb))).getString("id"));
        assertTrue(manager.isGooglePlusConnected());

        manager.incrementAchievement(activity, "first-steps", 2);
        manager.incrementAchievement(activity, "first-steps", 3);
        manager.unlockAchievement(activity, "boss");
        // Scores of 50 and then 30 are submitted, and the leaderboard keeps 50, the higher one.
        manager.submitScore(activity, "high-score", 50L);
        manager.submitScore(activity, "high-score", 30L);
        // Waits until five entries exist under the standin.games tag, one for each of the five
        // calls above.
        await(() -> ShadowLog.getLogsForTag("standin.games").size() >= 5 ? true : null);

        manager.showAchievements(activity);
        JSONObject achievements = new JSONObject(await(() -> shadowOf(activity).getNextStartedActivityForResult())
                .intent.getStringExtra(AchievementsClient.EXTRA_ACHIEVEMENTS));
        assertEquals(5, achievements.getJSONObject("first-steps").getInt("steps"));
        assertTrue(achievements.getJSONObject("boss").getBoolean("unlocked"));

        manager.showLeaderboard(activity);
        Intent leaderboards = await(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW, leaderboards.getAction());
        assertEquals(50, new JSONObject(leaderboards.getStringExtra(LeaderboardsClient.EXTRA_SCORES)).getLong("high-score"));
    }
}
