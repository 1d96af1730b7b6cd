package com.calvenia.stub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Start-up endpoints: the API config, the server config, the device login and the account's info. */
final class CoreApi {

    private CoreApi() {
    }

    static void register(StubServer server) {
        server.route("/api/base/config", c -> server.seed.get("config"));
        server.route("/api/base/serverConfig", c -> {
            JsonObject answer = new JsonObject();
            answer.add("data", server.seed.get("server_config"));
            return answer;
        });
        server.route("/api/user/passport/loginByDevice", c -> {
            String deviceId = c.str("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new ApiError("device_id is required");
            }
            User user = null;
            for (User u : server.users) {
                if (deviceId.equals(u.device_id)) {
                    user = u;
                }
            }
            if (user == null) {
                user = server.addUser();
                user.device_id = deviceId;
            }
            user.token = UUID.randomUUID().toString();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("token", user.token);
            return answer;
        });
        server.route("/api/user/info", c -> info(c.user()));
    }

    static Map<String, Object> info(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("account", String.valueOf(100000 + user.id));
        info.put("user_name", user.user_name);
        info.put("email", user.email);
        info.put("phone", user.phone);
        info.put("set_password", user.password != null);
        info.put("invite_code", user.invite_code);
        return info;
    }
}
