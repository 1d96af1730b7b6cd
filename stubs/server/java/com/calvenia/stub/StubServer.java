/*
 * Stand-in for the product's API server, which can't be had: a small in-memory replacement on the
 * JDK's HTTP server. Every endpoint computes its answer from the state, which starts from the seed
 * file. Requests are POSTs of a JSON object with the account's token in the "token" header; each
 * answer is {"code":0,"msg":"","data":...}, or code 1 with the reason.
 */
package com.calvenia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: returns the answer's data, or throws ApiError to refuse. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject seed;
    public final List<User> users = new ArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    private StubServer(int port, String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (User user : gson.fromJson(seed.get("users"), User[].class)) {
            user.id = users.size() + 1;
            users.add(user);
        }
        // areas
        CoreApi.register(this);
        AccountApi.register(this);
        WalletApi.register(this);
        ServersApi.register(this);
        ShopApi.register(this);
        SettingApi.register(this);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        return new StubServer(port, seedPath);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized User userByToken(String token) {
        for (User user : users) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userById(long id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** A new account with a fresh token and invite code. */
    public synchronized User addUser() {
        User user = new User();
        user.id = users.size() + 1;
        user.token = UUID.randomUUID().toString();
        user.invite_code = "INV" + (1000 + user.id);
        user.create_time = System.currentTimeMillis();
        users.add(user);
        return user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(path);
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        if (handler == null) {
            status = 404;
            answer.put("code", 404);
            answer.put("msg", "no such path: " + path);
        } else {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            try {
                Object data;
                synchronized (this) {
                    data = handler.handle(new Call(this, userByToken(exchange.getRequestHeaders().getFirst("token")), body));
                }
                answer.put("code", 0);
                answer.put("msg", "");
                answer.put("data", data);
            } catch (ApiError e) {
                answer.put("code", 1);
                answer.put("msg", e.getMessage());
            }
            System.out.println(path + " " + text + " -> " + answer.get("code"));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** java com.calvenia.stub.StubServer [port] [seed file] */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Stub API server on http://127.0.0.1:" + server.port());
    }
}
