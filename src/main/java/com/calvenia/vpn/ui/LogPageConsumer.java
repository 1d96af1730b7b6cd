package com.calvenia.vpn.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Shows one page of the balance log (mode 9) or the traffic log (mode 11): the first page
 * (no lastId) replaces the list, a later page is appended, and an empty later page ends paging.
 */
public class LogPageConsumer implements Consumer<Object> {

    public final int mode;
    public final Object activity;
    public final Long lastId;

    public LogPageConsumer(int mode, Object activity, Long lastId) {
        this.mode = mode;
        this.activity = activity;
        this.lastId = lastId;
    }

    @Override
    public void accept(Object bean) {
        if (mode == 9) {
            BalanceDetailActivity a = (BalanceDetailActivity) activity;
            showPage(a.refreshLayout, a.adapter, lastId == null, ((LogsBean) bean).getList());
        } else {
            TrafficActivity a = (TrafficActivity) activity;
            showPage(a.refreshLayout, a.adapter, lastId == null,
                    ((com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean) bean).getList());
        }
    }

    static void showPage(SmartRefreshLayout layout, BaseQuickAdapter adapter, boolean first, List list) {
        if (first) {
            adapter.setList(list);
        } else if (list == null || list.isEmpty()) {
            layout.finishLoadMoreWithNoMoreData();
        } else {
            adapter.addData(list);
            // The former last row is bound again, as its look depends on being last.
            adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + adapter.getData().size() - list.size() - 1);
        }
    }
}
