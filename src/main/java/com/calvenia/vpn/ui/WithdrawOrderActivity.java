/*
 * Lists the user's withdrawal orders in a pull-to-refresh list. initView sets up the layout, an
 * adapter that fills each row with the amount, trade number, time and a state badge, and a spacing
 * decoration, then calls autoRefresh to start the first load. One WithdrawOrderListener instance
 * receives refresh events, and another receives taps on a row's trade number or copy control.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawOrderActivity extends BaseActivity {

	public static final int INITIAL_PAGE = 0;

	public SmartRefreshLayout refreshLayout;
	public RecyclerView recyclerView;

	public BaseQuickAdapter adapter;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_withdraw_order;
	}

	@Override
	public final int getNavigationViewId() {
		return R.id.vw_navi;
	}

	@Override
	public final int getStatusViewId() {
		return R.id.vw_status;
	}

	@Override
	public final void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		refreshLayout = findViewById(R.id.srl_refresh);
		recyclerView = findViewById(R.id.rv_content);

		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.setOnRefreshListener(new WithdrawOrderListener(this));

		adapter = new BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder>(R.layout.app_item_withdraw_order) {
			@Override
			public final void convert(BaseViewHolder holder, WithdrawOrdersBean.OrderBean item) {
				// The amount is the currency text from app_common_money followed by the value
				// formatted with the "%.2f" pattern.
				holder.setText(R.id.tv_amount, getString(R.string.app_common_money)
						+ I18nUtil.format("%.2f", item.getAmount()));
				holder.setText(R.id.tv_trade_no_value, item.getTrade_no());
				// Shown to the second here, in the app's language, with getTime taken as epoch
				// milliseconds.
				holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
						.format(new Date(item.getTime())));

				// States 0, 1 and 2 each set the icon, text color and label together, as
				// withdrawing, success and canceled.
				switch (item.getState()) {
					case 0:
						holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_withdrawing);
						holder.setTextColor(R.id.tv_state, 0xff00b08f);
						holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_withdrawing);
						break;

					case 1:
						holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_success);
						holder.setTextColor(R.id.tv_state, 0xff939699);
						holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_success);
						break;

					case 2:
						holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_canceled);
						holder.setTextColor(R.id.tv_state, 0xffff3c3c);
						holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_canceled);
						break;

					default:
						// Any other state is reported and the row's state views are left as they
						// were, so a recycled row keeps the badge of the item it last showed.
						CommonUtil.reportError("Wrong state: " + item.getState());
						break;
				}
			}
		};
		// child views of an item that report clicks
		for (int viewId : new int[]{R.id.tv_trade_no_value, R.id.ll_trade_no_copy}) {
			adapter.addChildClickViewIds(viewId);
		}
		// This second WithdrawOrderListener instance handles those child clicks and receives the
		// same activity as the refresh listener.
		adapter.setOnItemChildClickListener(new WithdrawOrderListener(this));

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			                           @NonNull RecyclerView.State state) {
				// Adds the same 10dp bottom gap as TrafficActivity, converted to whole pixels.
				outRect.set(0, 0, 0, (int) (10 * view.getResources().getDisplayMetrics().density));
			}
		});
		recyclerView.setAdapter(adapter);

		// autoRefresh triggers the refresh listener, so the list loads without a pull.
		refreshLayout.autoRefresh();
	}
}
