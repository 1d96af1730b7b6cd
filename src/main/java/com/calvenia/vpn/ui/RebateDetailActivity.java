/*
 * Lists rebate log entries in pages of 20, with pull-to-refresh and load-more. initView registers
 * a RebateRefreshListener built with this activity for each of the two gestures, then calls
 * autoRefresh to start the first load. loadRebateLogs fetches one page: a null cursor requests the
 * first page and replaces the list, while a non-null cursor is sent as last_id and the page is
 * appended. An empty appended page marks the end of the data, and both loading indicators are
 * stopped on every outcome.
 */
package com.calvenia.vpn.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RebateDetailActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder> adapter;

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_rebate_detail;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Two separate listener instances are created, one for refresh and one for load-more, each
        // given this activity.
        refreshLayout.setOnRefreshListener(new RebateRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new RebateRefreshListener(this));

        adapter = new BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_rebate_detail) {

            @Override
            public final void convert(@NonNull BaseViewHolder helper, @NonNull RebateLogsBean.LogBean item) {
                Context context = RebateDetailActivity.this;

                // The account is inserted into the localized id template through I18nUtil.format.
                helper.setText(R.id.tv_id, I18nUtil.format(context.getString(R.string.app_rebate_detail_id), item.getAccount()));
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                helper.setText(R.id.tv_pay_amount, I18nUtil.format("%.2f", item.getAmount()));
                helper.setText(R.id.tv_rebate_amount, I18nUtil.format("%.2f", item.getRebate_amount()));
                // The ratio is multiplied by 100 before formatting, for example 0.5 becomes 50.0,
                // and the result is inserted into the localized ratio string.
                helper.setText(R.id.tv_ratio, I18nUtil.format(context.getString(R.string.app_rebate_detail_rebate_ratio), StringUtil.formatNumber(item.getRebate_ratio() * 100.0f)));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // A value of -1 means not computed. The first call converts 6dp to pixels, for example
            // 18 px at density 3, and every later row reuses it as its bottom gap.
            private int bottomWidth = -1;

            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (bottomWidth == -1) {
                    bottomWidth = SizeUtils.dp2px(6f);
                }

                outRect.bottom = bottomWidth;
            }
        });

        recyclerView.setAdapter(adapter);

        // autoRefresh starts the refresh animation and the refresh listener, which is how the
        // first page is requested.
        refreshLayout.autoRefresh();
    }

    /**
     * before is the paging cursor. Null asks for the first page, and any other value is sent to
     * the server as last_id, so later pages follow that entry.
     */
    public final void loadRebateLogs(Long before) {
        HashMap<String, Object> map = new HashMap<>();
        if (before != null) {
            map.put("last_id", before);
        }
        // Each page holds at most 20 entries, the "num" parameter.
        map.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/agent/rebateLogs");
        builder.params = map;
        Single<RebateLogsBean> request = builder.request(RebateLogsBean.class).observeOn(AndroidSchedulers.mainThread());
        // Both indicators are stopped because this method is not told whether a refresh or a
        // load-more started it.
        Action finishLoading = () -> {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        };
        // doFinally runs after success, error or disposal, so neither indicator is left spinning.
        Single<RebateLogsBean> finallySingle = request.doFinally(finishLoading);
        SingleSubscribeProxy<RebateLogsBean> proxy = AutoDispose.<RebateLogsBean>autoDisposable(
                AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(finallySingle);
        IToast toast = CentralHub.get(IToast.class);
        proxy.subscribe(logsBean -> {
                    if (before == null) {   // 第一页
                        if (logsBean.getList() == null || logsBean.getList().isEmpty()) {
                            // An empty or missing first page clears any previous entries through
                            // setList(null).
                            adapter.setList(null);
                        } else {
                            adapter.setList(logsBean.getList());
                        }

                    } else {    // 加载数据
                        if (logsBean.getList() == null || logsBean.getList().isEmpty()) {
                            // An empty later page marks load-more as finished with no more data,
                            // rather than appending nothing.
                            refreshLayout.finishLoadMoreWithNoMoreData();

                        } else {
                            // A non-empty later page is appended after the existing rows.
                            adapter.addData(logsBean.getList());
                        }
                    }
                },
                toast::showError);
    }
}
