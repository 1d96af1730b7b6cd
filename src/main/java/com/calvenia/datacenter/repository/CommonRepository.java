package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.ServerConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import io.reactivex.Single;

/**
 * The API config and the server config.
 */
public final class CommonRepository extends BaseRepository {

    private static final CommonRepository INSTANCE = new CommonRepository();

    public static CommonRepository getInstance() {
        return INSTANCE;
    }

    public Single<ConfigBean> loadApiConfig() {
        return new HttpBuilder("/api/base/config").request(ConfigBean.class).doOnSuccess(config -> {
            ApiConfigProxy.getInstance().config = config;
            getEventBus().post(new ApiConfigChangedEvent(config));
        });
    }

    public Single<ServerConfigBean> loadServerConfig() {
        return new HttpBuilder("/api/base/serverConfig").request(ServerConfigBean.class).doOnSuccess(config -> {
            ServerConfigProxy.getInstance().serverConfig = config;
            getEventBus().post(new ServerConfigChangedEvent(config));
        });
    }
}
