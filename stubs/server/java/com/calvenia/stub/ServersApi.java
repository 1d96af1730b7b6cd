package com.calvenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The server list, from the seed's "server_labels": a node marked "vip" is locked for a guest (an
 * account with no email and no phone), and port 0 stands for this server's own port, an open port
 * that the app's delay test can time.
 */
final class ServersApi {

    private ServersApi() {
    }

    static void register(StubServer server) {
        server.route("/api/vpn/servers", c -> {
            User user = c.user();
            boolean member = user.email != null || user.phone != null;
            JsonArray labels = server.seed.getAsJsonArray("server_labels").deepCopy();
            for (JsonElement label : labels) {
                for (JsonElement filter : label.getAsJsonObject().getAsJsonArray("filters")) {
                    for (JsonElement element : filter.getAsJsonObject().getAsJsonArray("nodes")) {
                        JsonObject node = element.getAsJsonObject();
                        boolean vip = node.has("vip") && node.remove("vip").getAsBoolean();
                        node.addProperty("usable", vip && !member ? 0 : 1);
                        if (node.get("port").getAsInt() == 0) {
                            node.addProperty("port", server.port());
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("labels", labels);
            return data;
        });
    }
}
