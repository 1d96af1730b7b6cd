package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/** Rebate log: a refresh loads the first page, a load-more the page after the last row. */
public class RebateRefreshListener implements OnRefreshLoadMoreListener {

    public final RebateDetailActivity activity;

    public RebateRefreshListener(RebateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        activity.loadRebateLogs(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        List<RebateLogsBean.LogBean> data = activity.adapter.getData();
        activity.loadRebateLogs(data.isEmpty() ? null : data.get(data.size() - 1).getId());
    }
}
