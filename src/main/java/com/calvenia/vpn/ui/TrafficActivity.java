/*
 * Shows the user's traffic log as a paged list inside a pull-to-refresh layout. initView wires up
 * the layout, an adapter that styles each row by its place in the list, and a spacing decoration,
 * then calls autoRefresh. loadLogs asks the traffic-logs endpoint for one page of up to 20
 * entries, optionally after a given id, and passes the result to LogPageConsumer on the main
 * thread. RequestFinallyAction runs when the request ends, whether it succeeds or fails.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.util.StringUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TrafficActivity extends BaseActivity {

	public static final int INITIAL_PAGE = 0;

	public SmartRefreshLayout refreshLayout;
	public RecyclerView recyclerView;

	public BaseQuickAdapter adapter;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_traffic;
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
		// Separate TrafficRefreshListener instances handle pull-to-refresh and load-more.
		refreshLayout.setOnRefreshListener(new TrafficRefreshListener(this));
		refreshLayout.setOnLoadMoreListener(new TrafficRefreshListener(this));

		adapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_traffic) {
			@Override
			public final void convert(BaseViewHolder holder, LogsBean.LogBean item) {
				// The position comes from List.indexOf, which matches by equals, so two equal
				// items both get the first one's index. A null item or an empty list leaves the
				// position at -1.
				int total = adapter.getData().size();
				int position;
				if (item != null && !adapter.getData().isEmpty()) {
					position = adapter.getData().indexOf(item);
				} else {
					position = -1;
				}

				// Rows are drawn as one block: a lone row gets the all-round background, the first
				// row gets the top piece, the last gets the bottom piece and the rest are plain
				// white. With 3 rows, index 0 is top, index 1 is white and index 2 is bottom.
				if (total == 1) {
					holder.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffffffff_corner_10dp);

				} else if (position == 0) {
					holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_top);

				} else if (position == total - 1) {
					holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_bottom);

				} else {
					holder.setBackgroundResource(R.id.cl_root, android.R.color.white);
				}

				// The divider is hidden only on the last row, because nothing follows it.
				holder.setGone(R.id.vw_line, position == total - 1);
				// getTime is read as epoch milliseconds and shown to the minute in the app's
				// language.
				holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage())
						.format(new Date(item.getTime())));
				holder.setText(R.id.tv_traffic, StringUtil.formatTraffic(item.getTraffic()));
			}
		};

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// With no item animator, rows update in place without change animations.
		recyclerView.setItemAnimator(null);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			                           @NonNull RecyclerView.State state) {
				// Adds 10dp of bottom space, converted to pixels and truncated. At density 2.75
				// that gives 27px.
				outRect.set(0, 0, 0, (int) (10 * view.getResources().getDisplayMetrics().density));
			}
		});
		recyclerView.setAdapter(adapter);

		refreshLayout.autoRefresh();
	}

	public final void loadLogs(Long lastId) {
		HashMap<String, Object> params = new HashMap<>();
		if (lastId != null) {
			params.put("last_id", lastId);
		}
		// The page size is 20. last_id is sent only when lastId is non-null, so a null lastId asks
		// for entries from the start.
		params.put("num", 20);

		HttpBuilder builder = new HttpBuilder("/api/user/traffic/logs");
		builder.params = params;
		Single single = builder.request(LogsBean.class).observeOn(AndroidSchedulers.mainThread());
		Single finallySingle = single.doFinally(new RequestFinallyAction(this, 3));
		// The subscription is disposed on ON_DESTROY, so a page that arrives after destruction is
		// dropped. LogPageConsumer also receives lastId, and errors go to the error toast.
		SingleSubscribeProxy<Object> proxy = AutoDispose.autoDisposable(
				AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(finallySingle);
		proxy.subscribe(new LogPageConsumer(11, this, lastId), CentralHub.get(IToast.class)::showError);
	}
}
