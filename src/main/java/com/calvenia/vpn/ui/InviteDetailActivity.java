/*
 * Shows a paged list of invited users in a SmartRefreshLayout that supports pull-to-refresh and
 * load-more. Both gestures go to separate InviteRefreshListener instances, and autoRefresh in
 * initView starts the first load. loadInvitePage requests one page of 20 from
 * /api/user/invite/list. The response and the page number go to InviteListResultConsumer, and
 * RequestFinallyAction with tag 1 runs when the request ends. Each row shows the formatted account
 * and the registration date.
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
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import callback.ToastErrorConsumer;

public class InviteDetailActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public int page;
    public BaseQuickAdapter adapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_invite_detail;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initView(Bundle bundle) {
        super.initView(bundle);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new InviteRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new InviteRefreshListener(this));
        // Each row fills the id text from the app_rebate_detail_id template with the account, and
        // fills the date from register_time. new Date(long) reads that value as milliseconds since
        // the epoch.
        adapter = new BaseQuickAdapter<ListBean.UserBean, BaseViewHolder>(R.layout.app_item_invite_detail) {
            @Override
            public void convert(BaseViewHolder helper, ListBean.UserBean item) {
                helper.setText(R.id.tv_id, I18nUtil.format(
                        InviteDetailActivity.this.getString(R.string.app_rebate_detail_id), item.getAccount()));
                // A new formatter is created for each bound row, using the app's current language
                // as its locale, so dates follow a language change on the next bind.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage());
                helper.setText(R.id.tv_time, dateFormat.format(new Date(item.getRegister_time())));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(InviteDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // A 1dp gap below every row.
                outRect.bottom = SizeUtils.dp2px(1f);
            }
        });
        recyclerView.setAdapter(adapter);
        // autoRefresh fires the refresh listener, so the first page loads without the user pulling
        // down.
        refreshLayout.autoRefresh();
    }

    /**
     * The page size is fixed at 20. The caller chooses the page number, and the same number is
     * handed to the result consumer with the response.
     */
    public final void loadInvitePage(int page) {
        HashMap map = new HashMap<>();
        map.put("page", page);
        map.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/invite/list");
        builder.params = map;
        // doFinally comes after observeOn, so on success or error the finally action runs on the
        // main thread. AutoDispose drops the subscription at ON_DESTROY, so no result reaches a
        // destroyed screen.
        builder.request(ListBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new RequestFinallyAction(this, 1))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new InviteListResultConsumer(this, page),
                        new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }
}
