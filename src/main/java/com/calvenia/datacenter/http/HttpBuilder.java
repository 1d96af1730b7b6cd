package com.calvenia.datacenter.http;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.proxy.AppProxy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One API request: the params are POSTed as JSON to the base URL plus the path, with the saved
 * token. The answer is {"code":0,"msg":"","data":{...}}: data is mapped to the bean, and a code
 * other than 0 fails with the server's message.
 */
public class HttpBuilder {

    public static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /** The API's address; read from the app_api_base_url setting unless set. */
    public static String baseUrl;

    public final String path;
    public Map<String, Object> params = new HashMap<>();

    public HttpBuilder(String path) {
        this.path = path;
    }

    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = Utils.getApp().getString(R.string.app_api_base_url);
        }
        return baseUrl;
    }

    public <T> Single<T> request(Class<T> type) {
        return Single.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        String token = AppProxy.getInstance().appSettings.getToken();
        Request request = new Request.Builder()
                .url(getBaseUrl() + path)
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(GSON.toJson(params), JSON))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            int code = body.get("code").getAsInt();
            if (code != 0) {
                throw new ApiException(code, body.has("msg") ? body.get("msg").getAsString() : "");
            }
            JsonElement data = body.get("data");
            return GSON.fromJson(data == null || data.isJsonNull() ? new JsonObject() : data, type);
        }
    }

    /** A request that the server refused; the message is the server's. */
    public static class ApiException extends RuntimeException {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
