/*
 * Presents the available payment methods as a vertical list in a dialog. initView sizes the
 * RecyclerView by how many methods there are and binds each method's icon and name through a
 * BaseQuickAdapter. It then spaces the rows with an item decoration and hands the list to the
 * adapter last. A tap on a row goes to PayTypeItemClickListener, which is given this dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ViewUtils;

import common.DialogListener;

import java.util.List;

public class PayTypeDialog extends KeepStatusBarDialog {

    /**
     * Drives both the list height chosen in initView and the adapter's content. Its size is read
     * only once, during initView.
     */
    public final List<PayTypesV2Bean.PayMethodBean> payTypes;

    public RecyclerView recyclerView;
    public BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder> adapter;
    public DialogListener listener;

    public PayTypeDialog(final FragmentActivity activity, final List<PayTypesV2Bean.PayMethodBean> payTypes) {
        super(activity);

        this.payTypes = payTypes;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_type;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setFitNavigation(true);

        recyclerView = findViewById(R.id.rv_content);

        // One method gets a fixed 140dp. Two to six methods, and also an empty list, wrap their
        // content. Seven or more are capped at 400dp, so the extra rows scroll inside the list.
        if (payTypes.size() == 1) {
            ViewUtils.setHeightDp(recyclerView, 140);
        } else if (payTypes.size() <= 6) {
            ViewUtils.setHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            ViewUtils.setHeightDp(recyclerView, 400);
        }
        adapter = new BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder>(R.layout.app_item_pay_type) {

            @Override
            public final void convert(@NonNull BaseViewHolder holder, @NonNull PayTypesV2Bean.PayMethodBean item) {
                final String iconUrl = item.getPay_type_icon();
                // Rows are recycled, so any pending image load and the previous drawable are
                // cleared first. Otherwise the icon of the method the row last showed could stay
                // in place.
                ImageUtil.getInstance().clear(getContext(), holder.getView(R.id.iv_icon));
                holder.setImageDrawable(R.id.iv_icon, null);
                // Without an icon URL, a built-in drawable is picked by pay_type. The three token
                // types share one icon, and any other type gets the unknown icon. With a URL, the
                // image is loaded remotely instead.
                if (TextUtils.isEmpty(iconUrl)) {
                    switch (item.getPay_type()) {
                        case "alipay": {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_alipay);
                            break;
                        }
                        case "wechat": {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_wechat);
                            break;
                        }
                        case "union_pay": {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_union_pay);
                            break;
                        }
                        case "qq": {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_qq);
                            break;
                        }
                        case "usdt":
                        case "erc20":
                        case "pyusd": {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_usdt);
                            break;
                        }
                        default: {
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_unknown);
                            break;
                        }
                    }
                } else {
                    ImageUtil.getInstance().load(getContext(), iconUrl, holder.getView(R.id.iv_icon), 0);
                }
                holder.setText(R.id.tv_name, item.getPay_type_name());
            }

            @Override
            protected final void onItemViewHolderCreated(@NonNull BaseViewHolder holder, int viewType) {
                // Runs once per created holder rather than on every bind, so the icon style is
                // applied a single time to each row view.
                ViewUtils.applyStyle(holder.getView(R.id.iv_icon));
            }
        };
        adapter.setOnItemClickListener(new PayTypeItemClickListener(this, 6));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A 16dp gap is split into 8dp above and 8dp below each row. Neighbouring rows
                // therefore end up 16dp apart, while the first and last rows keep 8dp to the list
                // edges.
                final int dividerHeight = SizeUtils.dp2px(16);
                outRect.top = dividerHeight / 2;
                outRect.bottom = dividerHeight / 2;
            }
        });

        // The data is supplied last, after the adapter, the layout manager and the decoration are
        // in place.
        adapter.setList(payTypes);
    }

    public interface Listener {
    }
}
