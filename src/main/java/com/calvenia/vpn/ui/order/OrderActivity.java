/*
 * Shows the user's orders in a vertical list and opens a detail dialog for the order the user
 * taps. The adapter starts empty. initView sets up the back button, the row binder and the click
 * handler, then sends one request. The request's result replaces the adapter's list on the main
 * thread. The request is passed to InputTextHelper.bindLifecycle with the ON_DESTROY event. A
 * failed request only shows an error through the IToast service, and the list stays as it was.
 */
package com.calvenia.vpn.ui.order;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** The user's orders; a tapped order opens its detail. */
public class OrderActivity extends BaseActivity {

    /**
     * Public field. It gets rows only from the order request's success callback, and the click
     * listener reads it to find the tapped order.
     */
    public BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_order;
    }

    @Override
    public int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ((CommonNavView) findViewById(R.id.cnv_nav)).setListener(title -> finish());
        // Each row uses the plan-item layout. convert fills it with the order's plan name, and
        // with the currency string followed by the price from StringUtil.formatDecimal with 2 as
        // its first argument.
        adapter = new BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder>(R.layout.app_item_plan) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, OrdersBean.OrderBean item) {
                // getPlan() is read with no null check, so each order shown must carry a plan.
                holder.setText(R.id.tv_name, item.getPlan().getName());
                holder.setText(R.id.tv_price, getString(R.string.app_common_money) + StringUtil.formatDecimal(2, item.getPrice()));
            }
        };
        // The order is looked up by adapter position when the tap happens, so the dialog gets the
        // row's current item even after setList has replaced the data.
        adapter.setOnItemClickListener((a, v, position) -> new OrderDialog(this, adapter.getItem(position)).show());
        RecyclerView recyclerView = findViewById(R.id.rv_content);
        // LinearLayoutManager with only a context lays rows out vertically in one column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The request is observed on the main thread before bindLifecycle, so the success callback
        // can touch the adapter. setList replaces all rows with orders.getList(), and any error
        // goes to showError.
        InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        new HttpBuilder("/api/trans/shop/orders").request(OrdersBean.class).observeOn(AndroidSchedulers.mainThread()))
                .subscribe(orders -> adapter.setList(orders.getList()), CentralHub.get(IToast.class)::showError);
    }
}
