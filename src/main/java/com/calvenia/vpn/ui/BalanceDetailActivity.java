/*
 * Shows the account balance log as a paged list with pull-to-refresh and load-more. initView
 * connects SmartRefreshLayout to RefreshListener instances, builds the adapter and divider, then
 * calls autoRefresh. loadLogs asks the account logs endpoint for up to 20 entries, optionally
 * after a given id, and passes the response to LogPageConsumer on the main thread. A
 * RequestFinallyAction runs after either outcome, and the request is disposed at ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import callback.ToastErrorConsumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BalanceDetailActivity extends BaseActivity {

    public BaseQuickAdapter adapter;

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_balance_detail;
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
        // The same listener class handles refresh and load-more, as separate instances.
        refreshLayout.setOnRefreshListener(new RefreshListener(BalanceDetailActivity.this));
        refreshLayout.setOnLoadMoreListener(new RefreshListener(BalanceDetailActivity.this));
        adapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_balance_detail) {

            @Override
            public void convert(@NonNull BaseViewHolder holder, LogsBean.LogBean itemData) {
                holder.setText(R.id.tv_desc, itemData.getDesc());
                // create_time is passed to Date, so it is read as milliseconds since the epoch. A
                // new formatter is built on each bind, using the app's current language locale.
                holder.setText(R.id.tv_time,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(itemData.getCreate_time())));
                // Zero and positive amounts get an explicit plus sign and the primary color, so
                // 1.5 shows as "+1.50" and 0 as "+0.00". Negative amounts keep their own minus
                // sign, so -2 shows as "-2.00", in a fixed ARGB color.
                if (itemData.getAmount() >= 0) {
                    holder.setTextColorRes(R.id.tv_amount, R.color.uikit_color_light_primary);
                    holder.setText(R.id.tv_amount, I18nUtil.format("+%.2f", itemData.getAmount()));
                } else {
                    holder.setTextColor(R.id.tv_amount, 0xFFFF3415);
                    holder.setText(R.id.tv_amount, I18nUtil.format("%.2f", itemData.getAmount()));
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Draws a hairline divider under every visible row except the one at the last adapter
        // position. Each line runs from the start padding to the width minus the end padding, and
        // the Paint keeps its default zero stroke width.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final Paint paint = new Paint();

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                paint.setColor(0xFFDDDDE6);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                    if (holder.getAbsoluteAdapterPosition() == adapter.getItemCount() - 1) {
                        continue;
                    }
                    c.drawLine(parent.getPaddingStart(), child.getBottom(),
                            parent.getWidth() - parent.getPaddingEnd(), child.getBottom(),
                            paint);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers the refresh path, so the first data arrives through the registered
        // refresh listener.
        refreshLayout.autoRefresh();
    }

    /**
     * A null lastId asks for the first page by leaving out last_id; a non-null id is sent as
     * last_id. The page size is fixed at 20 through num.
     */
    public final void loadLogs(Long lastId) {
        HashMap<String, Object> params = new HashMap<>();
        if (null != lastId) {
            params.put("last_id", lastId);
        }
        params.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/account/logs");
        builder.params = params;
        // observeOn comes before doFinally, so the finally action runs on the main thread after
        // either the success consumer or the error consumer.
        Single finallySingle = builder.request(LogsBean.class).observeOn(AndroidSchedulers.mainThread())
                .doFinally(new RequestFinallyAction(this, 0));
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(finallySingle);
        // LogPageConsumer receives lastId along with the response; request failures go to
        // ToastErrorConsumer.
        proxy.subscribe(
                new LogPageConsumer(9, this, lastId),
                new ToastErrorConsumer(CentralHub.get(IToast.class), 13)
        );
    }
}
