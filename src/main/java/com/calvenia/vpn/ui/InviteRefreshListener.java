package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/** Invited users: a refresh loads page 1, a load-more the page after the last one shown. */
public class InviteRefreshListener implements OnRefreshLoadMoreListener {

    public final InviteDetailActivity activity;

    public InviteRefreshListener(InviteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        activity.loadInvitePage(1);
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        activity.loadInvitePage(activity.page + 1);
    }
}
