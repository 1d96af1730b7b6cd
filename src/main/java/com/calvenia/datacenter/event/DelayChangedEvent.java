package com.calvenia.datacenter.event;

import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;

/**
 * Posted on VPNRepository's bus when a node's delay test starts or ends.
 */
public class DelayChangedEvent {
    public final NodeBean node;
    /** -2 testing, -1 failed, else ms */
    public final long delay;

    public DelayChangedEvent(NodeBean node, long delay) {
        this.node = node;
        this.delay = delay;
    }
}
