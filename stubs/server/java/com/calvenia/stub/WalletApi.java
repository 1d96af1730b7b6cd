package com.calvenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the product's API server, wallet area: balance, balance log, withdrawals and their
 * orders, invited users, rebates, traffic log and messages. A user's logs start from the seed's
 * "wallet" entry for the user's device id (rows oldest first) and grow as the user withdraws; lists
 * answer newest first, paged by "last_id" (rows older than that id) or "page" (from 1), "num" a page.
 */
public class WalletApi {

    private static final String[] LOGS = {"balance_logs", "rebate_logs", "traffic_logs", "withdraw_orders"};

    private final StubServer s;
    /** By user id: each log's rows, oldest first. */
    private final Map<Long, Map<String, List<JsonObject>>> logs = new HashMap<>();
    private long nextId = 1;

    WalletApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        WalletApi api = new WalletApi(s);
        s.route("/api/user/account/balance", c -> Map.of("balance", c.user().balance));
        s.route("/api/user/account/wallet", api::wallet);
        s.route("/api/user/account/logs", c -> api.page(c, "balance_logs"));
        s.route("/api/user/agent/rebateLogs", c -> api.page(c, "rebate_logs"));
        s.route("/api/user/traffic/logs", c -> api.page(c, "traffic_logs"));
        s.route("/api/user/account/withdrawOrders", c -> api.page(c, "withdraw_orders"));
        s.route("/api/user/account/withdraw", api::withdraw);
        s.route("/api/user/invite/list", api::invites);
        s.route("/api/user/message/list", api::messages);
    }

    private JsonObject entry(User u) {
        JsonObject byDevice = s.seed.getAsJsonObject("wallet").getAsJsonObject("users");
        return u.device_id != null && byDevice.has(u.device_id) ? byDevice.getAsJsonObject(u.device_id) : new JsonObject();
    }

    /** The user's logs, made from the seed (and the seeded invited users added) on first use. */
    private Map<String, List<JsonObject>> logs(User u) {
        Map<String, List<JsonObject>> mine = logs.get(u.id);
        if (mine == null) {
            mine = new HashMap<>();
            JsonObject entry = entry(u);
            for (String name : LOGS) {
                List<JsonObject> rows = new ArrayList<>();
                if (entry.has(name)) {
                    for (JsonElement row : entry.getAsJsonArray(name)) {
                        rows.add(withId(row.getAsJsonObject().deepCopy()));
                    }
                }
                mine.put(name, rows);
            }
            if (entry.has("invitees")) {
                for (JsonElement e : entry.getAsJsonArray("invitees")) {
                    User invitee = s.addUser();
                    invitee.inviter_id = u.id;
                    invitee.create_time = e.getAsJsonObject().get("create_time").getAsLong();
                }
            }
            logs.put(u.id, mine);
        }
        return mine;
    }

    private JsonObject withId(JsonObject row) {
        row.addProperty("id", nextId++);
        return row;
    }

    private Object wallet(Call c) throws ApiError {
        User u = c.user();
        Map<String, Object> wallet = new HashMap<>();
        wallet.put("balance", u.balance);
        JsonElement address = entry(u).get("address");
        wallet.put("address", address == null ? null : address.getAsString());
        return wallet;
    }

    /** Rows older than "last_id" (all when absent), newest first, at most "num" (all when absent). */
    private Object page(Call c, String name) throws ApiError {
        List<JsonObject> rows = logs(c.user()).get(name);
        long lastId = (long) c.num("last_id", Long.MAX_VALUE);
        List<JsonObject> page = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0 && page.size() < c.num("num", Integer.MAX_VALUE); i--) {
            if (rows.get(i).get("id").getAsLong() < lastId) {
                page.add(rows.get(i));
            }
        }
        return Map.of("list", page);
    }

    /** Refuses more than the balance; else deducts it, logs it and adds a withdrawing order. */
    private Object withdraw(Call c) throws ApiError {
        User u = c.user();
        double amount = c.num("amount", 0);
        if (amount <= 0) {
            throw new ApiError("Invalid amount");
        }
        if (amount > u.balance) {
            throw new ApiError("Insufficient balance");
        }
        u.balance = Math.round((u.balance - amount) * 100) / 100.0;
        long now = System.currentTimeMillis();
        JsonObject log = withId(new JsonObject());
        log.addProperty("desc", "Withdrawal");
        log.addProperty("amount", -amount);
        log.addProperty("create_time", now);
        logs(u).get("balance_logs").add(log);
        JsonObject order = withId(new JsonObject());
        order.addProperty("amount", amount);
        order.addProperty("trade_no", "W" + now + order.get("id").getAsLong());
        order.addProperty("time", now);
        order.addProperty("state", 0);
        logs(u).get("withdraw_orders").add(order);
        return Map.of("trade_no", order.get("trade_no").getAsString());
    }

    /** The users whose inviter is the caller, newest first, by "page" (from 1) of "num". */
    private Object invites(Call c) throws ApiError {
        User u = c.user();
        logs(u);
        int num = (int) c.num("num", 20);
        int page = (int) c.num("page", 1);
        List<Map<String, Object>> list = new ArrayList<>();
        s.users.stream().filter(x -> x.inviter_id == u.id)
                .sorted(Comparator.comparingLong((User x) -> x.create_time).thenComparingLong(x -> x.id).reversed())
                .skip((long) (page - 1) * num).limit(num).forEach(x -> {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("account", CoreApi.info(x).get("account"));
                    row.put("register_time", x.create_time);
                    list.add(row);
                });
        return Map.of("list", list);
    }

    /** The seeded messages, newest first. */
    private Object messages(Call c) throws ApiError {
        c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonObject("wallet").getAsJsonArray("messages")) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("create_time").getAsLong()).reversed());
        return Map.of("list", list);
    }
}
