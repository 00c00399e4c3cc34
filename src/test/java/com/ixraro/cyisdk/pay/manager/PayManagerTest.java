/*
 * Drives PayManager end to end against a local StandInServer. Each test initialises the SDK and
 * PayManager and publishes four goods, then checks listing, purchase, verification, patching and
 * point-goods flows through the answers the manager hands back. Store behaviour is set with the
 * static PlayStoreSwitch and OneStoreSwitch flags, which tearDown resets. Every asynchronous call
 * goes through call(), which waits for the first answer and then for the answering thread. Order
 * state on the server side is read back from the server's pay record, keyed by an id the purchase
 * JSON carries.
 */
package com.ixraro.cyisdk.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreSwitch;
import com.gaa.sdk.iap.OneStoreSwitch;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.pay.entiy.PayEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * Path the server records for order verification; counting requests here shows whether a
     * purchase went through the server.
     */
    private static final String VERIFY = "/billing/order/verify";

    /**
     * Each test runs setUp again, so this instance is initialised anew per test.
     */
    private final PayManager payManager = PayManager.getInstance();
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // InitUtil is initialised before PayManager, and each waits for its callback, so setUp
        // ends with both ready.
        call(cb -> InitUtil.init(activity, cb));
        // As CYISDKPlatform.init does.
        call(cb -> payManager.init(activity, new Bundle(), cb));
        // Four goods in this order: type 0, type 12, type 11, and one with an empty registered id
        // that only the server list keeps.
        server.pay.publishGoods(AppInfoUtil.getAppKey(), goods("g60", "gpcbt.gems.60", 0, "0.99"),
                goods("p100", "gpcbt.points.100", 12, "1.99"), goods("pass", "gpcbt.pass.month", 11, "4.99"),
                goods("web", "", 0, "9.99"));
    }

    /** The stores answer unpaid again for the next test, here or in another class. */
    @After
    public void tearDown() {
        PlayStoreSwitch.setPaid(false);
        PlayStoreSwitch.setUpdateLost(false);
        OneStoreSwitch.setPaid(false);
    }

    /**
     * Builds one goods record in the server's field names, with goods_name set to the id.
     */
    private static JSONObject goods(String id, String registerId, int type, String price) throws Exception {
        return new JSONObject().put("goods_id", id).put("goods_register_id", registerId).put("type", type)
                .put("goods_name", id).put("goods_price", price);
    }

    /**
     * A purchase for user u42, role role7 and group s1 under the configured media channel; tests
     * find the role again on the server's order and pass uid u42 back to patch.
     */
    private static PayEntity entity(String registId, String type) {
        PayEntity entity = new PayEntity();
        entity.setUId("u42");
        entity.setRoleId("role7");
        entity.setGroupId("s1");
        entity.setMediaChannelId(AppInfoUtil.getMediaChannelID());
        entity.setGoodsRegistId(registId);
        entity.setGoodsType(type);
        return entity;
    }

    /**
     * Pairs alternate arguments as key and value, so the array must have an even length.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * The first answer a call gives: its String, or its ISDKException. PayManager frees its pay
     * and patch flags on the answering thread, some only after the answer, so that thread is
     * waited for.
     */
    private static Object call(Consumer<ISDKCallback<String>> call) throws Exception {
        // Completed by whichever callback fires first; complete ignores any later answer.
        CompletableFuture<Object> result = new CompletableFuture<>();
        // One-slot array, so the anonymous callback can record the answering thread.
        Thread[] answering = new Thread[1];
        call.accept(new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answering[0] = Thread.currentThread();
                result.complete(data);
            }

            @Override
            public void onError(ISDKException exception) {
                answering[0] = Thread.currentThread();
                result.complete(exception);
            }
        });
        // Throws a TimeoutException if no answer arrives within 20 seconds.
        Object answer = result.get(20, TimeUnit.SECONDS);
        // A synchronous answer comes on this thread, and joining it would only wait out the
        // timeout, so only another thread is joined.
        if (answering[0] != Thread.currentThread()) {
            // Waits up to 20 seconds for that thread to finish the work it does after answering.
            answering[0].join(20000);
        }
        return answer;
    }

    /**
     * Returns the purchase JSON string, or the ISDKException the pay call answered with.
     */
    private Object pay(String registId, String type) throws Exception {
        return call(cb -> payManager.pay(activity, entity(registId, type), cb));
    }

    /**
     * A successful answer is a String, so the cast throws and the test fails on the unexpected
     * success.
     */
    private static int code(Object error) {
        return ((ISDKException) error).getErrCode();
    }

    @Test
    public void goodsListsComeFromTheServerAndTheStoreCatalogue() throws Exception {
        // The server list keeps all four goods in published order, including the one with no
        // registered id.
        JSONArray goods = new JSONArray((String) call(cb -> payManager.getGoodsListData(activity, cb)));
        assertEquals(4, goods.length());
        assertEquals("gpcbt.points.100", goods.getJSONObject(1).getString("goods_register_id"));
        assertEquals(12, goods.getJSONObject(1).getInt("type"));
        assertEquals("1.99", goods.getJSONObject(1).getString("goods_price"));

        // In-app goods first, then subscriptions; goods with no store id are left out.
        JSONArray items = new JSONArray((String) call(cb -> payManager.getItemsFormPlatform(activity, "4002", cb)));
        // Three items, because the goods with an empty registered id is dropped.
        assertEquals(3, items.length());
        assertEquals("gpcbt.gems.60", items.getJSONObject(0).getString("productId"));
        // Price 0.99 gives 990000, the price in millionths.
        assertEquals(990000, items.getJSONObject(0).getLong("price_amount_micros"));
        assertEquals("gpcbt.points.100", items.getJSONObject(1).getString("productId"));
        assertEquals("subs", items.getJSONObject(2).getString("type"));

        // An empty id list is answered with error code 99999.
        assertEquals(99999, code(call(cb -> payManager.getItemsWithRegistID(activity, new ArrayList<>(), "", cb))));
    }

    @Test
    public void aPaidPurchaseIsOrderedVerifiedConsumedAndHandedToTheCaller() throws Exception {
        // The store now reports each purchase as paid.
        PlayStoreSwitch.setPaid(true);
        JSONObject purchase = new JSONObject((String) pay("gpcbt.gems.60", "0"));
        assertEquals("gpcbt.gems.60", purchase.getString("productId"));
        // The id carried in the purchase JSON finds the matching server order.
        JSONObject order = server.pay.order(purchase.getString("obfuscatedAccountId"));
        assertEquals("paid", order.getString("state"));
        assertEquals(purchase.getString("purchaseToken"), order.getString("purchase_token"));
        assertEquals("4002", order.getString("channel"));
        // The role comes from entity(), so the order records it.
        assertEquals("role7", order.getString("role_id"));
        // Consumed: nothing is left to patch.
        assertEquals("", call(cb -> payManager.patch(activity, bundle("uid", "u42"), cb)));

        // A subscription is acknowledged without the server; bought again, it is owned already.
        int verifies = server.receivedAt(VERIFY).size();
        // The type 11 goods completes without a new verify request, checked on the next line.
        assertEquals("gpcbt.pass.month", new JSONObject((String) pay("gpcbt.pass.month", "11")).getString("productId"));
        assertEquals(verifies, server.receivedAt(VERIFY).size());
        // Buying the owned subscription again fails with error code 7.
        assertEquals(7, code(pay("gpcbt.pass.month", "11")));
    }

    @Test
    public void patchVerifiesAPurchaseWhoseUpdateWasLost() throws Exception {
        PlayStoreSwitch.setPaid(true);
        PlayStoreSwitch.setUpdateLost(true);
        // With the purchase update lost, pay answers error code 6 although the store holds a paid
        // purchase.
        assertEquals(6, code(pay("gpcbt.gems.60", "0")));

        // patch finds that purchase for uid u42, has it verified, and answers with its JSON.
        JSONObject purchase = new JSONObject((String) call(cb -> payManager.patch(activity, bundle("uid", "u42"), cb)));
        assertEquals("gpcbt.gems.60", purchase.getString("productId"));
        assertEquals("paid", server.pay.order(purchase.getString("obfuscatedAccountId")).getString("state"));
        // Nothing is left afterwards, so patch answers an empty string.
        assertEquals("", call(cb -> payManager.patch(activity, bundle("uid", "u42"), cb)));
    }

    @Test
    public void pointGoodsAreAnnouncedCheckedAndPatchedForTheRole() throws Exception {
        // Copy-on-write, so announcements can be added from another thread while the test reads
        // the list.
        List<Object> announced = new CopyOnWriteArrayList<>();
        payManager.initPointsBuy(activity, (ISDKStringCallback<Object>) announced::add);
        PlayStoreSwitch.setPaid(true);
        PlayStoreSwitch.setUpdateLost(true);
        assertEquals(6, code(pay("gpcbt.points.100", "12")));
        // Runs the main-looper tasks so a posted announcement reaches the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, announced.size());

        // An unverified point purchase makes checkPointGoods answer with a success string.
        assertEquals("Need Point Patch.", call(cb -> payManager.checkPointGoods(activity, cb)));
        // patch leaves point goods to patchPointGoods, which needs the role.
        assertEquals("", call(cb -> payManager.patch(activity, bundle("uid", "u42"), cb)));
        // Without groupId, patchPointGoods answers error code 400.
        assertEquals(400, code(call(cb -> payManager.patchPointGoods(activity, bundle("uid", "u42", "roleId", "role7"), cb))));
        // With uid, roleId and groupId the point purchase is verified and returned.
        JSONObject purchase = new JSONObject((String) call(cb -> payManager.patchPointGoods(activity,
                bundle("uid", "u42", "roleId", "role7", "groupId", "s1"), cb)));
        assertEquals("gpcbt.points.100", purchase.getString("productId"));
        assertEquals("paid", server.pay.order(purchase.getString("obfuscatedAccountId")).getString("state"));
        // Once patched, checkPointGoods answers with an error instead.
        assertEquals("No need to patch PointGoods.", ((ISDKException) call(cb -> payManager.checkPointGoods(activity, cb))).getMessage());

        // An announcement saved while the game had no callback is replayed once.
        SPUtils.setIsPointsBuy(activity, true);
        // Registering again delivers the saved flag to the new callback and clears it, so the list
        // grows to two.
        payManager.initPointsBuy(activity, (ISDKStringCallback<Object>) announced::add);
        assertEquals(2, announced.size());
        assertFalse(SPUtils.getIsPointsBuy(activity));
    }

    @Test
    public void oneStorePaysUnderItsOwnChannel() throws Exception {
        // The package meta-data is edited in place, so the next InitUtil.init reads the new
        // channel id.
        Bundle settings = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        // A channel with no store of its own sells nothing.
        settings.putString(AppInfoUtil.CHANNEL_ID, "6001");
        call(cb -> InitUtil.init(activity, cb));
        // Under channel 6001 pay answers error code 99999.
        assertEquals(99999, code(pay("gpcbt.gems.60", "0")));

        settings.putString(AppInfoUtil.CHANNEL_ID, "5002");
        call(cb -> InitUtil.init(activity, cb));
        // Under 5002 with OneStoreSwitch still unpaid, pay answers error code 90002.
        assertEquals(90002, code(pay("gpcbt.gems.60", "0")));

        OneStoreSwitch.setPaid(true);
        JSONObject purchase = new JSONObject((String) pay("gpcbt.gems.60", "0"));
        // This store's purchase JSON carries the order id as developerPayload, which finds the
        // server order.
        JSONObject order = server.pay.order(purchase.getString("developerPayload"));
        assertEquals("5002", order.getString("channel"));
        assertEquals("paid", order.getString("state"));
        assertEquals(purchase.getString("purchaseToken"), order.getString("purchase_token"));
    }
}
