package com.calvenia.datacenter.event;

import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean;

/**
 * Posted on VPNRepository's bus when the server list is loaded or fails to load.
 */
public class ServersChangedEvent {
    /** the list held, null when none was ever loaded */
    public final AppServersBean bean;
    /** the load's error, null on success */
    public final Throwable error;

    public ServersChangedEvent(AppServersBean bean, Throwable error) {
        this.bean = bean;
        this.error = error;
    }
}
