package com.calvenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shop: plans, coupons, orders and pay methods. Discount and balance pay first; an order they
 * pay in full is paid at once and the balance is taken. Pay gateways are not rebuilt: an order left
 * to a gateway gets a pay session to show as a QR code and stays unpaid.
 */
final class ShopApi {

    private ShopApi() {
    }

    static void register(StubServer s) {
        JsonObject shop = s.seed.getAsJsonObject("shop");
        JsonArray plans = shop.getAsJsonArray("plans");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : shop.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            String deviceId = order.remove("device_id").getAsString();
            for (User u : s.users) {
                if (deviceId.equals(u.device_id)) {
                    order.addProperty("user_id", u.id);
                }
            }
            orders.add(order);
        }

        // the same answer as the wallet's
        s.route("/api/user/account/balance", c -> Collections.singletonMap("balance", c.user().balance));
        s.route("/api/trans/shop/plans", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement plan : plans) {
                if (plan.getAsJsonObject().get("type").getAsString().equals(c.str("type"))) {
                    list.add(plan);
                }
            }
            return Collections.singletonMap("list", list);
        });
        s.route("/api/trans/shop/verifyCoupon", c -> {
            c.user();
            return Collections.singletonMap("discount", discount(c, plan(plans, c)));
        });
        s.route("/api/trans/shop/submitOrder", c -> {
            User user = c.user();
            JsonObject plan = plan(plans, c);
            double price = plan.get("price").getAsDouble();
            double coupon = c.has("coupon_code") ? Math.min(discount(c, plan), price) : 0;
            double balance = Math.min(user.balance, money(price - coupon));
            double rest = money(price - coupon - balance);
            JsonObject order = new JsonObject();
            order.addProperty("user_id", user.id);
            order.add("plan", plan);
            order.addProperty("trade_no", String.format("SO%08d", orders.size() + 1));
            order.addProperty("status", "pending");
            order.addProperty("price", rest);
            order.addProperty("coupon_pay_price", coupon);
            order.addProperty("balance_pay_price", balance);
            order.addProperty("create_time", System.currentTimeMillis());
            if (rest > 0) {
                order.addProperty("invoice_status", "unpaid");
            } else {
                user.balance = money(user.balance - balance);
                order.addProperty("invoice_status", "paid_balance");
                order.addProperty("invoice_pay_time", System.currentTimeMillis());
            }
            orders.add(0, order);
            return order;
        });
        s.route("/api/trans/shop/payTypes", c -> {
            unpaidOrder(orders, c);
            return Collections.singletonMap("list", shop.get("pay_types"));
        });
        s.route("/api/trans/shop/pay", c -> {
            JsonObject order = unpaidOrder(orders, c);
            for (JsonElement type : shop.getAsJsonArray("pay_types")) {
                if (type.getAsJsonObject().get("pay_type").getAsString().equals(c.str("pay_type"))) {
                    return Collections.singletonMap("pay_session", "stubpay://" + c.str("pay_type") + "?trade_no="
                            + c.str("trade_no") + "&amount=" + order.get("price").getAsString());
                }
            }
            throw new ApiError("Unknown pay method");
        });
        s.route("/api/trans/shop/orders", c -> {
            long id = c.user().id;
            JsonArray list = new JsonArray();
            for (JsonObject order : orders) {
                if (order.get("user_id").getAsLong() == id) {
                    list.add(order);
                }
            }
            return Collections.singletonMap("list", list);
        });
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject plan(JsonArray plans, Call c) throws ApiError {
        for (JsonElement plan : plans) {
            if (plan.getAsJsonObject().get("product_id").getAsLong() == (long) c.num("product_id", 0)) {
                return plan.getAsJsonObject();
            }
        }
        throw new ApiError("No such plan");
    }

    /** The coupon's amount for the plan; refused when the code is unknown or kept for another plan. */
    private static double discount(Call c, JsonObject plan) throws ApiError {
        for (JsonElement e : c.server.seed.getAsJsonObject("shop").getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("code").getAsString().equalsIgnoreCase(c.str("coupon_code"))) {
                if (coupon.has("product_id") && coupon.get("product_id").getAsLong() != plan.get("product_id").getAsLong()) {
                    throw new ApiError("This coupon is not for this plan");
                }
                return coupon.get("amount").getAsDouble();
            }
        }
        throw new ApiError("Invalid coupon code");
    }

    private static JsonObject unpaidOrder(List<JsonObject> orders, Call c) throws ApiError {
        long id = c.user().id;
        for (JsonObject order : orders) {
            if (order.get("user_id").getAsLong() == id && order.get("trade_no").getAsString().equals(c.str("trade_no"))) {
                if (!"unpaid".equals(order.get("invoice_status").getAsString())) {
                    throw new ApiError("The order is not awaiting payment");
                }
                return order;
            }
        }
        throw new ApiError("No such order");
    }
}
