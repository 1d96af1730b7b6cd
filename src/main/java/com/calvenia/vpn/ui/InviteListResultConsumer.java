package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;

import io.reactivex.functions.Consumer;

/** Shows one page of invited users (page 1 replaces the list) and remembers the page number. */
public class InviteListResultConsumer implements Consumer<ListBean> {

    public final InviteDetailActivity activity;
    public final int page;

    public InviteListResultConsumer(InviteDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void accept(ListBean bean) {
        activity.page = page;
        LogPageConsumer.showPage(activity.refreshLayout, activity.adapter, page == 1, bean.getList());
    }
}
