/*
 * Pages the rebate log by cursor: a load-more passes the id of the last row shown, and null asks
 * for the first page.
 */
package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/** Rebate log: a refresh loads the first page, a load-more the rows older than the last one. */
public class RebateRefreshListener implements OnRefreshLoadMoreListener {

    public final RebateDetailActivity activity;

    public RebateRefreshListener(RebateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        activity.loadRebateLogs(null);
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        List<RebateLogsBean.LogBean> rows = activity.adapter.getData();
        // With no rows yet, a load-more falls back to null and loads the first page as a refresh
        // would. When the last row's id is 28, it asks with 28.
        activity.loadRebateLogs(rows.isEmpty() ? null : rows.get(rows.size() - 1).getId());
    }
}
