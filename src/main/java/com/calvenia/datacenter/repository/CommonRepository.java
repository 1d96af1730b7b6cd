/*
 * Loads the API config and the server config, stores each in its proxy singleton and then posts a
 * change event on this repository's bus, so screens can read the latest value from the proxy or be
 * told of it. It also asks the server to send email or phone verification codes. uploadLog takes
 * its target URL from the stored API config, so loadApiConfig must have succeeded before the
 * upload is subscribed.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.ServerConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import com.calvenia.core.utils.CommonUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The API config and the server config.
 */
public final class CommonRepository extends BaseRepository {

    private static final CommonRepository INSTANCE = new CommonRepository();

    public static CommonRepository getInstance() {
        return INSTANCE;
    }

    public Single<ConfigBean> loadApiConfig() {
        // The proxy is written before the event is posted, so a subscriber that reads
        // ApiConfigProxy while handling the event sees the new config. A failed request skips
        // doOnSuccess and leaves the previous config in place.
        return new HttpBuilder("/api/base/config").request(ConfigBean.class).doOnSuccess(config -> {
            ApiConfigProxy.getInstance().config = config;
            getEventBus().post(new ApiConfigChangedEvent(config));
        });
    }

    public Single<ServerConfigBean> loadServerConfig() {
        // Until a request succeeds, ServerConfigProxy keeps its previous bean, which starts out as
        // an empty ServerConfigBean rather than null.
        return new HttpBuilder("/api/base/serverConfig").request(ServerConfigBean.class).doOnSuccess(config -> {
            ServerConfigProxy.getInstance().serverConfig = config;
            getEventBus().post(new ServerConfigChangedEvent(config));
        });
    }

    /** Has the server mail a verification code to the address. */
    public Single<Object> sendEmailCode(String email) {
        HttpBuilder builder = new HttpBuilder("/api/common/sendEmailCode");
        builder.params.put("email", email);
        return builder.request(Object.class);
    }

    /** Has the server text a verification code to the phone. */
    public Single<Object> sendPhoneCode(String phone) {
        HttpBuilder builder = new HttpBuilder("/api/common/sendPhoneCode");
        builder.params.put("phone", phone);
        return builder.request(Object.class);
    }

    /** Sends the app's log file, with the user's note, to the config's upload URL. */
    public Single<Object> uploadLog(String detail) {
        // The file is read inside fromCallable on the io scheduler, so the disk read happens at
        // subscription and off the caller's thread. A missing log file sends an empty string
        // instead of failing.
        return Single.fromCallable(() -> {
            File file = CommonUtil.getLogFile();
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }).subscribeOn(Schedulers.io()).flatMap(log -> {
            // The config is read at subscription time, after the file read, so it must already
            // have been loaded by then.
            HttpBuilder builder = new HttpBuilder(ApiConfigProxy.getInstance().config.getUpload_url());
            builder.params.put("detail", detail);
            builder.params.put("log", log);
            return builder.request(Object.class);
        });
    }
}
