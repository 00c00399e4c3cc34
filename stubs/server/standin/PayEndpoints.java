package standin;

import com.ixraro.cyisdk.core.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's billing server, under the billing URL setting
 * (http://127.0.0.1:18765/billing) at the paths of pay's URLConstants: the goods each app sells,
 * order creation, and order verification. Goods are published here (publishGoods); orders are
 * issued and recorded here. A receipt pays an order only when its signature matches its purchase
 * (as the store stand-ins sign), the purchase is paid, names an order this server issued under the
 * same channel, for the same goods and user, and its purchase token pays no other order.
 * A request it refuses gets a "message" that says why; a done one gets "success".
 */
public class PayEndpoints {

    private final Map<String, Map<String, JSONObject>> goods = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> paidTokens = new ConcurrentHashMap<>();
    private final AtomicLong orderNumber = new AtomicLong();

    /** Publishes goods an app sells, or replaces them, by goods_register_id. */
    public void publishGoods(String appKey, JSONObject... list) {
        Map<String, JSONObject> sold = goods.computeIfAbsent(appKey, k -> new LinkedHashMap<>());
        synchronized (sold) {
            for (JSONObject entry : list) {
                sold.put(entry.optString("goods_register_id"), entry);
            }
        }
    }

    /** An order as recorded: what was asked for, its "channel", "state" (created or paid) and, once paid, its "purchase_token". */
    public JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    void register(StandInServer server) {
        server.route("/billing/goods/list", request -> {
            Map<String, JSONObject> sold = goods.getOrDefault(request.json().optString("app_key"), new LinkedHashMap<>());
            synchronized (sold) {
                return success().put("data", new JSONArray(sold.values()));
            }
        });
        server.route("/billing/order/create", request -> {
            JSONObject body = request.json();
            Map<String, JSONObject> sold = goods.getOrDefault(body.optString("app_key"), new LinkedHashMap<>());
            if (body.optString("user_id").isEmpty()) {
                return refuse("user_id is missing");
            }
            if (!sold.containsKey(body.optString("goods_register_id"))) {
                return refuse("goods " + body.optString("goods_register_id") + " are not sold");
            }
            String channel = request.header(HttpUtil.HEADER_CHANNEL);
            String orderId = channel + "-" + System.currentTimeMillis() + "-" + orderNumber.incrementAndGet();
            orders.put(orderId, new JSONObject(body.toString()).put("order_id", orderId)
                    .put("channel", channel).put("state", "created"));
            return success().put("order_id", orderId);
        });
        server.route("/billing/order/verify", request -> verify(request.json(), request.header(HttpUtil.HEADER_CHANNEL)));
    }

    private synchronized JSONObject verify(JSONObject body, String channel) throws Exception {
        JSONObject receipt;
        try {
            receipt = new JSONObject(new String(Base64.getDecoder().decode(body.getString("receipt")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return refuse("receipt is not readable");
        }
        String data = receipt.optString("data");
        if (!sign(data).equals(receipt.optString("sign"))) {
            return refuse("receipt signature does not match its purchase");
        }
        JSONObject purchase = new JSONObject(data);
        String orderId = purchase.optString("obfuscatedAccountId", purchase.optString("developerPayload"));
        JSONObject order = orders.get(orderId);
        if (order == null || !order.getString("channel").equals(channel)) {
            return refuse("purchase pays no order issued for channel " + channel);
        }
        String productId = purchase.optString("productId");
        if (!productId.equals(order.optString("goods_register_id")) || !productId.equals(body.optString("goods_register_id"))) {
            return refuse("purchase is not of the goods of order " + orderId);
        }
        if (!order.optString("user_id").equals(body.optString("user_id"))) {
            return refuse("purchase is not of the user of order " + orderId);
        }
        if (purchase.optInt("purchaseState") != 1) {
            return refuse("purchase is not paid");
        }
        String token = purchase.optString("purchaseToken");
        String paid = paidTokens.get(token);
        if ((paid != null && !paid.equals(orderId)) || (order.has("purchase_token") && !order.getString("purchase_token").equals(token))) {
            return refuse("purchase token or order is already used");
        }
        paidTokens.put(token, orderId);
        order.put("state", "paid").put("purchase_token", token).put("store_order_id", purchase.optString("orderId"));
        return success().put("order_id", orderId);
    }

    /** The store stand-ins' receipt signature: Base64 of the SHA-256 of the purchase JSON. */
    private static String sign(String data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("message", "success");
    }

    private static JSONObject refuse(String why) throws Exception {
        return new JSONObject().put("message", why);
    }
}
