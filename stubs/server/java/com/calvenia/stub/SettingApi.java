package com.calvenia.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Settings endpoints: the log upload (the config's upload_url), kept per server in memory. */
public final class SettingApi {

    private static final Map<StubServer, List<JsonObject>> LOGS = Collections.synchronizedMap(new WeakHashMap<>());

    private SettingApi() {
    }

    /** The logs uploaded to this server, oldest first. */
    public static List<JsonObject> logs(StubServer server) {
        return LOGS.get(server);
    }

    static void register(StubServer server) {
        List<JsonObject> logs = new ArrayList<>();
        LOGS.put(server, logs);
        server.route(server.seed.getAsJsonObject("config").get("upload_url").getAsString(), c -> {
            if (c.str("log") == null) {
                throw new ApiError("log is required");
            }
            JsonObject upload = c.body.deepCopy();
            upload.addProperty("user_id", c.user == null ? 0 : c.user.id);
            upload.addProperty("time", System.currentTimeMillis());
            logs.add(upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", logs.size());
            return answer;
        });
    }
}
