package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the server list: a group row or a server row.
 */
public class ServerBean implements MultiItemEntity {
    /** the node; a group row's node only carries the group name */
    public NodeBean a;
    /** delay: -3 untested, -2 testing, -1 failed, else ms */
    public long b;
    /** selected */
    public boolean c;
    /** 0 group row, 1 server row */
    public int d;

    public ServerBean(NodeBean a, long b, boolean c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public int getItemType() {
        return d;
    }
}
