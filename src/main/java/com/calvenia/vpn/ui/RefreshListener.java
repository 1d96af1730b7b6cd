package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/** Balance log: a refresh loads the first page, a load-more the rows older than the last one. */
public class RefreshListener implements OnRefreshLoadMoreListener {

    public final BalanceDetailActivity activity;

    public RefreshListener(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        activity.loadLogs(null);
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        List<LogsBean.LogBean> rows = activity.adapter.getData();
        activity.loadLogs(rows.isEmpty() ? null : rows.get(rows.size() - 1).getId());
    }
}
