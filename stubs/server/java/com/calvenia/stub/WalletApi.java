package com.calvenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the product's API server, wallet area: balance, balance log, withdrawals and their
 * orders, invited users, rebates, traffic log and messages. A user's logs start from the seed's
 * "wallet" entry for the user's device id (rows oldest first) and grow as the user withdraws.
 * Lists answer newest first, paged by "last_id" (older rows) or "page" (from 1), "num" a page.
 */
final class WalletApi {

    private static final String[] LOGS = {"balance_logs", "rebate_logs", "traffic_logs", "withdraw_orders"};

    private final StubServer server;
    /** By user id and log name: the rows, oldest first. */
    private final Map<Long, Map<String, List<JsonObject>>> logs = new HashMap<>();
    /** By user id: the address of the user's last withdrawal. */
    private final Map<Long, String> addresses = new HashMap<>();
    private long nextId = 1;

    private WalletApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        WalletApi api = new WalletApi(server);
        server.route("/api/user/account/balance", c -> Map.of("balance", c.user().balance));
        server.route("/api/user/account/wallet", c -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", c.user().balance);
            String saved = api.addresses.get(c.user().id);
            wallet.add("address", saved != null ? new JsonPrimitive(saved) : api.entry(c.user()).get("address"));
            return wallet;
        });
        server.route("/api/user/account/logs", c -> api.page(c, "balance_logs"));
        server.route("/api/user/agent/rebateLogs", c -> api.page(c, "rebate_logs"));
        server.route("/api/user/traffic/logs", c -> api.page(c, "traffic_logs"));
        server.route("/api/user/account/withdrawOrders", c -> api.page(c, "withdraw_orders"));
        server.route("/api/user/account/withdraw", api::withdraw);
        server.route("/api/user/invite/list", api::invites);
        server.route("/api/user/message/list", c -> {
            c.user();
            List<JsonElement> list = new ArrayList<>();
            server.seed.getAsJsonObject("wallet").getAsJsonArray("messages").forEach(list::add);
            list.sort(Comparator.comparingLong(m -> -m.getAsJsonObject().get("create_time").getAsLong()));
            return Map.of("list", list);
        });
    }

    private JsonObject entry(User u) {
        JsonElement entry = server.seed.getAsJsonObject("wallet").getAsJsonObject("users").get(String.valueOf(u.device_id));
        return entry == null ? new JsonObject() : entry.getAsJsonObject();
    }

    /** The user's logs, made from the seed (with the seeded invited users added) on first use. */
    private Map<String, List<JsonObject>> logs(User u) {
        return logs.computeIfAbsent(u.id, id -> {
            Map<String, List<JsonObject>> mine = new HashMap<>();
            JsonObject entry = entry(u);
            for (String name : LOGS) {
                List<JsonObject> rows = new ArrayList<>();
                JsonArray seeded = entry.has(name) ? entry.getAsJsonArray(name) : new JsonArray();
                seeded.forEach(row -> rows.add(withId(row.getAsJsonObject().deepCopy())));
                mine.put(name, rows);
            }
            if (entry.has("invitees")) {
                entry.getAsJsonArray("invitees").forEach(e -> {
                    User invitee = server.addUser();
                    invitee.inviter_id = u.id;
                    invitee.create_time = e.getAsJsonObject().get("create_time").getAsLong();
                });
            }
            return mine;
        });
    }

    private JsonObject withId(JsonObject row) {
        row.addProperty("id", nextId++);
        return row;
    }

    /** Rows older than "last_id" (all when absent), newest first, at most "num" (all when absent). */
    private Object page(Call c, String name) throws ApiError {
        List<JsonObject> rows = logs(c.user()).get(name);
        List<JsonObject> page = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0 && page.size() < c.num("num", Integer.MAX_VALUE); i--) {
            if (rows.get(i).get("id").getAsLong() < c.num("last_id", Long.MAX_VALUE)) {
                page.add(rows.get(i));
            }
        }
        return Map.of("list", page);
    }

    /** Refuses more than the balance; else deducts it, logs it and adds a withdrawing order. */
    private Object withdraw(Call c) throws ApiError {
        User u = c.user();
        double amount = c.num("amount", 0);
        if (amount <= 0 || amount > u.balance) {
            throw new ApiError("Insufficient balance");
        }
        u.balance = ShopApi.money(u.balance - amount);
        addresses.put(u.id, c.str("address"));
        long now = System.currentTimeMillis();
        JsonObject log = withId(new JsonObject());
        log.addProperty("desc", "Withdrawal");
        log.addProperty("amount", -amount);
        log.addProperty("create_time", now);
        logs(u).get("balance_logs").add(log);
        JsonObject order = withId(new JsonObject());
        order.addProperty("amount", amount);
        order.addProperty("trade_no", "W" + now + order.get("id"));
        order.addProperty("time", now);
        order.addProperty("state", 0);
        logs(u).get("withdraw_orders").add(order);
        return order;
    }

    /** The users whose inviter is the caller, newest first, by "page" (from 1) of "num". */
    private Object invites(Call c) throws ApiError {
        User u = c.user();
        logs(u);
        int num = (int) c.num("num", 20);
        List<Map<String, Object>> list = new ArrayList<>();
        server.users.stream().filter(x -> x.inviter_id == u.id)
                .sorted(Comparator.comparingLong((User x) -> x.create_time).thenComparingLong(x -> x.id).reversed())
                .skip((long) (c.num("page", 1) - 1) * num).limit(num)
                .forEach(x -> list.add(Map.of("account", CoreApi.info(x).get("account"), "register_time", x.create_time)));
        return Map.of("list", list);
    }
}
