package com.calvenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shop: plans, coupons, orders, pay methods. Coupon and balance pay first; an order they pay in
 * full is paid (balance taken). Pay gateways are not rebuilt: the rest gets a pay session, unpaid.
 */
final class ShopApi {

    static void register(StubServer server) {
        JsonObject shop = server.seed.getAsJsonObject("shop");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : shop.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            String deviceId = order.remove("device_id").getAsString();
            server.users.stream().filter(u -> deviceId.equals(u.device_id)).forEach(u -> order.addProperty("user_id", u.id));
            orders.add(order);
        }

        server.route("/api/trans/shop/plans", c -> Map.of("list", find(shop, "plans", "type", c.str("type"))));
        server.route("/api/trans/shop/verifyCoupon", c -> {
            c.user();
            plan(shop, c);
            return Map.of("discount", discount(shop, c));
        });
        server.route("/api/trans/shop/submitOrder", c -> {
            User user = c.user();
            JsonObject plan = plan(shop, c);
            double price = plan.get("price").getAsDouble();
            double coupon = c.has("coupon_code") ? Math.min(discount(shop, c), price) : 0;
            double balance = Math.min(user.balance, money(price - coupon));
            double rest = money(price - coupon - balance);
            JsonObject order = new JsonObject();
            order.addProperty("user_id", user.id);
            order.add("plan", plan);
            order.addProperty("trade_no", String.format("SO%08d", orders.size() + 1));
            order.addProperty("price", rest);
            order.addProperty("coupon_pay_price", coupon);
            order.addProperty("balance_pay_price", balance);
            order.addProperty("create_time", System.currentTimeMillis());
            order.addProperty("invoice_status", rest > 0 ? "unpaid" : "paid_balance");
            if (rest <= 0) {
                user.balance = money(user.balance - balance);
                order.addProperty("invoice_pay_time", System.currentTimeMillis());
            }
            orders.add(0, order);
            return order;
        });
        server.route("/api/trans/shop/payTypes", c -> {
            unpaidOrder(orders, c);
            return Map.of("list", shop.get("pay_types"));
        });
        server.route("/api/trans/shop/pay", c -> {
            JsonObject order = unpaidOrder(orders, c);
            if (find(shop, "pay_types", "pay_type", c.str("pay_type")).isEmpty()) {
                throw new ApiError("Unknown pay method");
            }
            return Map.of("pay_session", "stubpay://" + c.str("pay_type") + "?trade_no=" + c.str("trade_no")
                    + "&amount=" + order.get("price").getAsString());
        });
        server.route("/api/trans/shop/orders", c -> {
            long id = c.user().id;
            return Map.of("list", orders.stream().filter(o -> o.get("user_id").getAsLong() == id).toArray());
        });
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The seed's entries under the key whose field is the value, in any case. */
    private static JsonArray find(JsonObject shop, String key, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonObject plan(JsonObject shop, Call c) throws ApiError {
        JsonArray found = find(shop, "plans", "product_id", String.valueOf((long) c.num("product_id", 0)));
        if (found.isEmpty()) {
            throw new ApiError("No such plan");
        }
        return found.get(0).getAsJsonObject();
    }

    /** The coupon's amount, or refused. */
    private static double discount(JsonObject shop, Call c) throws ApiError {
        JsonArray found = find(shop, "coupons", "code", c.str("coupon_code"));
        if (found.isEmpty()) {
            throw new ApiError("Invalid coupon code");
        }
        return found.get(0).getAsJsonObject().get("amount").getAsDouble();
    }

    private static JsonObject unpaidOrder(List<JsonObject> orders, Call c) throws ApiError {
        long id = c.user().id;
        JsonObject order = orders.stream().filter(o -> o.get("user_id").getAsLong() == id
                && o.get("trade_no").getAsString().equals(c.str("trade_no"))).findFirst().orElseThrow(() -> new ApiError("No such order"));
        if (!"unpaid".equals(order.get("invoice_status").getAsString())) {
            throw new ApiError("The order is paid or closed");
        }
        return order;
    }
}
