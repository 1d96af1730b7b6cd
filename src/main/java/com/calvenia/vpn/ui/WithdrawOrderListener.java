/*
 * Drives the withdrawal order list. A pull-to-refresh requests /api/user/account/withdrawOrders,
 * replaces the activity's adapter list with the result on the main thread, and shows an error
 * toast on failure. A child-view tap copies that row's trade number to the clipboard and shows a
 * "copied" toast. The request is bound to the activity's lifecycle, so it ends at ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ClipboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.vpn.manager.InputTextHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Withdrawal orders: a refresh loads them all; a tap on a trade number copies it. */
public class WithdrawOrderListener implements OnRefreshListener, OnItemChildClickListener {

    public final WithdrawOrderActivity activity;

    public WithdrawOrderListener(WithdrawOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // doFinally stops the refresh spinner after success, error or disposal, so the layout does
        // not stay in the refreshing state.
        InputTextHelper.bindLifecycle(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY,
                new HttpBuilder("/api/user/account/withdrawOrders").request(WithdrawOrdersBean.class)
                        .observeOn(AndroidSchedulers.mainThread()).doFinally(layout::finishRefresh))
                .subscribe(bean -> activity.adapter.setList(bean.getList()), CentralHub.get(IToast.class)::showError);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The row's trade number is copied whichever child view was tapped, because view is not
        // checked. The cast requires the adapter to hold OrderBean items.
        ClipboardUtils.copyText(((WithdrawOrdersBean.OrderBean) adapter.getItem(position)).getTrade_no());
        CentralHub.get(IToast.class).show(R.string.app_common_copied);
    }
}
