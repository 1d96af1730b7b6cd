package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the server list: a group row or a server row.
 */
public class ServerBean implements MultiItemEntity {
    /** the node; a group row's node only carries the group name */
    public NodeBean node;
    /** -3 untested, -2 testing, -1 failed, else ms */
    public long delay;
    public boolean selected;
    /** 0 group row, 1 server row */
    public int type;

    public ServerBean(NodeBean node, long delay, boolean selected, int type) {
        this.node = node;
        this.delay = delay;
        this.selected = selected;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
