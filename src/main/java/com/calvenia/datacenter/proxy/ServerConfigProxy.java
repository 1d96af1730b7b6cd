package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.base.beans.ServerConfigBean;

/**
 * Holds the server config; an empty one until it is loaded.
 */
public final class ServerConfigProxy {

    private static final ServerConfigProxy INSTANCE = new ServerConfigProxy();

    public ServerConfigBean serverConfig = new ServerConfigBean();

    public static ServerConfigProxy getInstance() {
        return INSTANCE;
    }
}
