/*
 * Shows the user's messages in a vertical list, with a 1dp gap under each row. initView first
 * builds the adapter and decoration, then requests the message list once over HTTP. The response
 * goes through MessageListMapper, and the resulting list replaces the adapter's contents, while
 * any error goes to the IToast service. The request is bound through InputTextHelper.bindLifecycle
 * to the activity lifecycle, with ON_DESTROY as the end event.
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
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.datacenter.manager.MessageListMapper;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.uikit.activity.BaseActivity;
import com.blankj.utilcode.util.SizeUtils;
import com.calvenia.vpn.manager.InputTextHelper;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity {

    public RecyclerView recyclerView;
    /**
     * Created in initView before the request is sent, so the success callback always has an
     * adapter to fill.
     */
    public BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder> adapter;
    public boolean loadPending;

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_message;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        recyclerView = findViewById(R.id.rv_content);

        // Each row shows the title, the creation time and the content of one message, which
        // convert copies into the row's views whenever the row is bound.
        adapter = new BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder>(R.layout.app_item_message) {

            @Override
            public final void convert(@NonNull BaseViewHolder helper, @NonNull ListBean.MessageBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // getCreate_time is passed to Date(long), so it is read as epoch milliseconds. It
                // is shown to the minute in the locale from LanguageUtils.getAppContextLanguage().
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                helper.setText(R.id.tv_content, item.getContent());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // A value of -1 means not yet computed. The first offset query converts 1dp to pixels
            // once, for example 3 px at density 3, and every later row reuses it.
            private int dividerWidth = -1;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (dividerWidth == -1) {
                    dividerWidth = SizeUtils.dp2px(1.0f);
                }

                // Only the bottom offset is set, so every row, including the last, gets the gap
                // below it. The other sides keep what super left.
                outRect.bottom = dividerWidth;
            }
        });

        // 第一次请求消息列表
        MessageManager manager = MessageManager.getInstance();
        // The first observeOn puts the mapper on the main thread, because map runs wherever the
        // upstream delivers.
        Single<ListBean> request = new HttpBuilder("/api/user/message/list").request(ListBean.class).observeOn(AndroidSchedulers.mainThread());
        MessageListMapper mapper = new MessageListMapper(manager);
        // The mapper marks the newest message as read and hands the list on to the adapter.
        Single<List<ListBean.MessageBean>> messages = request.map(mapper).observeOn(AndroidSchedulers.mainThread());
        // The list Single is wrapped with the activity lifecycle and ON_DESTROY before
        // subscribing, so the callbacks below are tied to this activity.
        SingleSubscribeProxy<List<ListBean.MessageBean>> proxy = InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, messages);
        IToast toast = CentralHub.get(IToast.class);
        // On success the whole list replaces the adapter contents through setList, and on failure
        // the throwable is passed to showError.
        proxy.subscribe(
                list -> adapter.setList(list),
                toast::showError);
    }
}
