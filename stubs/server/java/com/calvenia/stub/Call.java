package com.calvenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One request: its account (by token, may be null) and its JSON body. */
public final class Call {

    public final StubServer server;
    public final User user;
    public final JsonObject body;

    Call(StubServer server, User user, JsonObject body) {
        this.server = server;
        this.user = user;
        this.body = body;
    }

    public User user() throws ApiError {
        if (user == null) {
            throw new ApiError("not logged in");
        }
        return user;
    }

    public boolean has(String key) {
        JsonElement value = body.get(key);
        return value != null && !value.isJsonNull();
    }

    public String str(String key) {
        return has(key) ? body.get(key).getAsString() : null;
    }

    public double num(String key, double fallback) {
        return has(key) ? body.get(key).getAsDouble() : fallback;
    }
}
