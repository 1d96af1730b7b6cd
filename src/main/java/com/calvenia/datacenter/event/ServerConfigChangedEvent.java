package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.beans.ServerConfigBean;

/**
 * Posted on its repository's event bus when the value changes.
 */
public class ServerConfigChangedEvent {

    public final ServerConfigBean serverConfig;

    public ServerConfigChangedEvent(ServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }
}
