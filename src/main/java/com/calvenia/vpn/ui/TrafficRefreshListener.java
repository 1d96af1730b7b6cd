package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/** Traffic log: a refresh loads the first page, a load-more the page after the last row. */
public class TrafficRefreshListener implements OnRefreshLoadMoreListener {

    public final TrafficActivity activity;

    public TrafficRefreshListener(TrafficActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        activity.loadLogs(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        List<LogsBean.LogBean> data = activity.adapter.getData();
        activity.loadLogs(data.isEmpty() ? null : data.get(data.size() - 1).getId());
    }
}
