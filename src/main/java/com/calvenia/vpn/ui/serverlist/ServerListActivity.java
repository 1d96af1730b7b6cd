/*
 * Shows the VPN server list screen: a three-column grid of filters, an optional label row, a tip
 * bar, a delay-test button and a list that mixes group rows with server rows. initView looks up
 * the views, builds one adapter per list with its own diff rules, and routes filter, row and label
 * taps into view-model LiveData. observeViewModel feeds whole lists through setDiffNewData and
 * single positions through notifyItemChanged, and uses groupTestState to show or dismiss dialogs.
 * Those observers use the views and adapters that initView creates, so initView has to run first.
 * ServerAdapter binds the two row kinds, including a spinning indicator while a delay test is
 * running.
 */
package com.calvenia.vpn.ui.serverlist;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.uikit.activity.ToastViewModelActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.GridSpaceItemDecoration;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.util.FlagUtil;

import java.util.Objects;

/**
 * onClick hands every click to the interface's default onClick. The actual handling for the tip
 * bar, the label row and the test button is in onThrottleClick.
 */
public class ServerListActivity extends ToastViewModelActivity<ServerListViewModel> implements ThrottleClickListener {
    /**
     * View references are all looked up in initView and are null until it runs.
     */
    public ConstraintLayout tipLayout;
    public ProgressBar tipProgress;
    public ImageView tipIcon;
    public TextView tipText;
    public ConstraintLayout labelLayout;
    public ImageView labelIcon;
    public TextView labelText;
    public RecyclerView filterList;
    public RecyclerView serverList;
    public ImageView testButton;

    /**
     * Declared raw, so it takes the FilterBean item callback and the FilterBean lists without
     * generic checks.
     */
    public BaseQuickAdapter filterAdapter;
    public ServerAdapter serverAdapter;

    /**
     * Both dialogs are created lazily, the first time a groupTestState value needs them, and then
     * reused for later states.
     */
    public CommonWhiteDialog tipDialog;
    public CommonWhiteDialog alertDialog;

    /**
     * Matches the view type registered in ServerAdapter. The selectedServer observer also uses it
     * to skip group rows.
     */
    public static final int GROUP_TYPE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_server_list;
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
        // The super call runs before the views are looked up.
        super.initView(savedInstanceState);
        tipLayout = findViewById(R.id.cl_tip);
        tipProgress = findViewById(R.id.pb_tip);
        tipIcon = findViewById(R.id.iv_tip);
        tipText = findViewById(R.id.tv_tip);
        labelLayout = findViewById(R.id.cl_label);
        labelIcon = findViewById(R.id.iv_label);
        labelText = findViewById(R.id.tv_label);
        filterList = findViewById(R.id.rv_filter);
        serverList = findViewById(R.id.rv_content);
        testButton = findViewById(R.id.iv_test);

        ViewUtils.setCornerRadius(labelIcon, 6.0F);
        // The selected flag is applied to both the root and the name view, so the selector
        // backgrounds on both follow item.selected.
        filterAdapter = new BaseQuickAdapter<ServerListViewModel.FilterBean, BaseViewHolder>(R.layout.app_item_server_list_filter) {
            @Override
            public final void convert(BaseViewHolder holder, ServerListViewModel.FilterBean item) {
                holder.setText(R.id.tv_name, item.name);
                holder.getView(R.id.cl_root).setSelected(item.selected);
                holder.getView(R.id.tv_name).setSelected(item.selected);
            }
        };
        // Items are matched by name alone, so two filters with the same name count as the same
        // item. A change in selection changes the contents, so only that cell is rebound.
        filterAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerListViewModel.FilterBean>() {
            @Override
            public boolean areItemsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
                return Objects.equals(oldItem.name, newItem.name);
            }

            @Override
            public boolean areContentsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
                return Objects.equals(oldItem.name, newItem.name) && oldItem.selected == newItem.selected;
            }
        });
        // The tap only posts the position. The tappedFilter observer in observeViewModel then
        // rebinds that cell.
        filterAdapter.setOnItemClickListener((adapter, view, position) -> viewModel.tappedFilter.setValue(position));
        // Removing the item animator stops the frequent single-position notifyItemChanged calls
        // from playing change animations; the cells are rebound in place.
        filterList.setItemAnimator(null);
        // Three columns, with 12dp of spacing horizontally and vertically.
        filterList.setLayoutManager(new GridLayoutManager(this, 3));
        filterList.addItemDecoration(new GridSpaceItemDecoration(SizeUtils.dp2px(12.0F), SizeUtils.dp2px(12.0F)));
        filterList.setAdapter(filterAdapter);

        serverAdapter = new ServerAdapter();
        // A row's identity is its type plus its node name. Contents compare only delay and
        // selected, so when a new list differs from the old one only in other node fields, the
        // existing row binding is kept.
        serverAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerBean>() {
            @Override
            public boolean areItemsTheSame(ServerBean oldItem, ServerBean newItem) {
                return oldItem.type == newItem.type && Objects.equals(oldItem.node.name, newItem.node.name);
            }

            @Override
            public boolean areContentsTheSame(ServerBean oldItem, ServerBean newItem) {
                return oldItem.delay == newItem.delay && oldItem.selected == newItem.selected;
            }
        });
        // Like filter taps, a row tap only posts its position to tappedRow.
        serverAdapter.setOnItemClickListener((adapter, view, position) -> viewModel.tappedRow.setValue(position));
        serverList.setItemAnimator(null);
        serverList.setLayoutManager(new LinearLayoutManager(this));
        serverList.setAdapter(serverAdapter);

        // All three click targets go to this activity and end up in onThrottleClick.
        tipLayout.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        testButton.setOnClickListener(this);
    }

    @Override
    public final void observeViewModel() {
        super.observeViewModel();
        viewModel.tipText.observe(this, s -> {
            // A null or empty tip hides the whole bar with GONE, not just the text.
            tipLayout.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            tipText.setText(s);
        });
        viewModel.filters.observe(this, list -> {
            filterAdapter.setDiffNewData(list);
        });
        // This observer and the three after it each carry a filter position. notifyItemChanged
        // rebinds from the adapter's current data, so the bean at that position must already hold
        // its new selected value when the position is posted.
        viewModel.tappedFilter.observe(this, i -> {
            filterAdapter.notifyItemChanged(i);
        });
        viewModel.deselectedFilter.observe(this, i -> {
            filterAdapter.notifyItemChanged(i);
        });
        viewModel.pickedLabel.observe(this, i -> {
            filterAdapter.notifyItemChanged(i);
        });
        viewModel.selectedFilter.observe(this, i -> {
            filterAdapter.notifyItemChanged(i);
        });
        viewModel.rows.observe(this, list -> {
            serverAdapter.setDiffNewData(list);
        });
        viewModel.currentLabel.observe(this, label -> {
            // A null label hides the label row. Any other label shows it.
            labelLayout.setVisibility(label == null ? View.GONE : View.VISIBLE);
        });
        viewModel.tappedRow.observe(this, i -> {
            serverAdapter.notifyItemChanged(i);
        });
        viewModel.deselectedServer.observe(this, index -> {
            serverAdapter.notifyItemChanged(index);
        });
        viewModel.selectedServer.observe(this, i -> {
            // The posted value is ignored. The loop scans the data for the first non-group row
            // marked selected, rebinds only that row and stops. For data [group, A, B(selected)],
            // only index 2 is notified. If no row is selected, nothing is rebound.
            for (int index = 0; index < serverAdapter.getData().size(); index++) {
                if (serverAdapter.getData().get(index).type != GROUP_TYPE && serverAdapter.getData().get(index).selected) {
                    serverAdapter.notifyItemChanged(index);
                    break;
                }
            }
        });
        viewModel.delayChangedRow.observe(this, i -> {
            serverAdapter.notifyItemChanged(i);
        });
        viewModel.groupMarkChanged.observe(this, i -> {
            serverAdapter.notifyItemChanged(i);
        });
        viewModel.groupTestState.observe(this, i -> {
            // 0 and 1 both show the loading dialog. 2 dismisses it and shows the failure alert. 3
            // and 4 only dismiss it. Any other value does nothing.
            switch (i) {
                case 0:
                    if (tipDialog == null) {
                        tipDialog = new CommonWhiteDialog(
                                this,
                                R.drawable.app_vector_wheel,
                                I18nUtil.getString(R.string.app_global_loading),
                                null,
                                null,
                                false,
                                true
                        );
                    }
                    tipDialog.show();
                    break;
                case 1:
                    if (tipDialog == null) {
                        tipDialog = new CommonWhiteDialog(
                                this,
                                R.drawable.app_vector_wheel,
                                I18nUtil.getString(R.string.app_global_loading),
                                null,
                                null,
                                false,
                                true
                        );
                    }
                    tipDialog.show();
                    break;
                case 2:
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    if (alertDialog == null) {
                        // The alert is built once. Its OK button action is an empty lambda.
                        alertDialog = new CommonWhiteDialog(
                                this,
                                null,
                                0,
                                I18nUtil.getString(R.string.app_server_list_test_url_failed),
                                null,
                                new CommonWhiteDialog.ButtonInfo(I18nUtil.getString(R.string.app_global_ok), () -> {
                                }),
                                null,
                                false,
                                false
                        );
                    }
                    alertDialog.show();
                    break;
                case 3:
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    break;
                case 4:
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    break;
            }
        });
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.cl_tip) {
            // Only the values 1 and 4 act here, differing only in the flag passed to refresh; any
            // other value makes the tap do nothing.
            if (viewModel.tipState == 1) {
                ServersManager.getInstance().refresh(false);
            } else if (viewModel.tipState == 4) {
                ServersManager.getInstance().refresh(true);
            }
        } else if (v.getId() == R.id.cl_label) {
            // The dialog gets the current label's name, or null when there is none. The position
            // picked in the dialog is posted to pickedLabel, and the activity's pickedLabel
            // observer passes that same position to filterAdapter.notifyItemChanged.
            ClashServerManager.AppServersBean.LabelBean label = viewModel.currentLabel.getValue();
            ServerListLabelDialog dialog = new ServerListLabelDialog(this, label == null ? null : label.name);
            dialog.itemClickListener = (adapter, view, position) -> viewModel.pickedLabel.setValue(position);
            dialog.show();
        } else if (v.getId() == R.id.iv_test) {
            // The button only starts the test through ClashNetManager. No row is updated here.
            ClashNetManager.getInstance().testDelay();
        }
    }

    /**
     * The layout for each item is chosen from its type, using the two view types registered in the
     * constructor. The class is static, so it holds no reference to the activity.
     */
    public static class ServerAdapter extends BaseMultiItemQuickAdapter<ServerBean, BaseViewHolder> {
        public ServerAdapter() {
            // view type 0 is a group row, 1 a server row
            addItemType(GROUP_TYPE, R.layout.app_item_server_list_group);
            addItemType(1, R.layout.app_item_server_list);
        }

        @Override
        public final void convert(BaseViewHolder holder, ServerBean item) {
            if (item.type == GROUP_TYPE) {
                // Every group row uses the same fixed icon, whatever the node is.
                holder.setImageResource(R.id.iv_flag, R.drawable.app_server_url_test);
                holder.setText(R.id.tv_name, item.node.name);
                holder.getView(R.id.iv_select).setSelected(item.selected);
                // A selected indicator is drawn with no padding. An unselected one gets 4dp on
                // each side, which shrinks the drawn image by 8dp in each dimension.
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
                }
            } else if (item.type == 1) {
                ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node = item.node;
                // A non-empty flag string is loaded through ImageUtil, with app_flag_xx as the
                // fallback. Otherwise the country is looked up in FlagUtil.FLAGS, and an unknown
                // country also falls back to app_flag_xx. If both are empty, the flag view is
                // hidden.
                if (TextUtils.isEmpty(node.flag)) {
                    if (TextUtils.isEmpty(node.country)) {
                        holder.setGone(R.id.iv_flag, true);
                    } else {
                        holder.setGone(R.id.iv_flag, false);
                        ImageView flag = holder.getView(R.id.iv_flag);
                        // The holder may be recycled from a node that had a flag string. Any load
                        // started for it through ImageUtil is cleared first, so it cannot replace
                        // the local resource set next.
                        ImageUtil.getInstance().clear(flag.getContext(), flag);
                        Integer resId = FlagUtil.FLAGS.get(node.country);
                        flag.setImageResource(resId != null ? resId : R.drawable.app_flag_xx);
                    }
                } else {
                    holder.setGone(R.id.iv_flag, false);
                    ImageView flag = holder.getView(R.id.iv_flag);
                    ImageUtil.getInstance().load(flag.getContext(), node.flag, flag, R.drawable.app_flag_xx);
                }
                holder.setText(R.id.tv_name, item.node.name);
                // delay: -2 testing, -1 test failed, -3 not tested, otherwise the measured value
                if (item.delay == -2) {
                    holder.setGone(R.id.iv_test_status, false);
                    ViewUtils.setSize(holder.getView(R.id.iv_test_status), 14.0F, 14.0F);
                    holder.setImageResource(R.id.iv_test_status, R.drawable.app_server_testing);
                    // The tag holds the running animator. Rebinding a row that is still testing
                    // reuses that animator instead of starting a second one, and the other
                    // branches use the tag to find and stop it.
                    if (holder.getView(R.id.iv_test_status).getTag() == null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.getView(R.id.iv_test_status), "rotation", 0.0F, 360.0F);
                        // Repeats forever, one full turn per 1000ms, at constant speed.
                        animator.setRepeatCount(ObjectAnimator.INFINITE);
                        animator.setDuration(1000);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                        holder.getView(R.id.iv_test_status).setTag(animator);
                    }
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 16.0F);
                    holder.setTextColorRes(R.id.tv_delay, R.color.uikit_color_secondary_text);
                    holder.setText(R.id.tv_delay, R.string.app_server_list_delay_testing);
                } else if (item.delay == -1) {
                    holder.setGone(R.id.iv_test_status, false);
                    ViewUtils.setSize(holder.getView(R.id.iv_test_status), 12.0F, 12.0F);
                    holder.setImageResource(R.id.iv_test_status, R.drawable.app_server_test_failed);
                    // cancel() leaves the view at whatever angle it reached, so the rotation is
                    // reset to 0 and the tag is cleared for the next testing state.
                    if (holder.getView(R.id.iv_test_status).getTag() != null) {
                        ObjectAnimator animator = (ObjectAnimator) holder.getView(R.id.iv_test_status).getTag();
                        animator.cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0);
                    }
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 16.0F);
                    holder.setTextColor(R.id.tv_delay, 0xffe43838);
                    holder.setText(R.id.tv_delay, R.string.app_server_list_delay_test_failed);
                } else if (item.delay == -3) {
                    // The status icon is hidden and the delay text is emptied. The text's start
                    // margin is left as it was.
                    holder.setGone(R.id.iv_test_status, true);
                    if (holder.getView(R.id.iv_test_status).getTag() != null) {
                        ObjectAnimator animator = (ObjectAnimator) holder.getView(R.id.iv_test_status).getTag();
                        animator.cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0);
                    }
                    holder.setText(R.id.tv_delay, "");
                } else {
                    holder.setGone(R.id.iv_test_status, true);
                    if (holder.getView(R.id.iv_test_status).getTag() != null) {
                        ObjectAnimator animator = (ObjectAnimator) holder.getView(R.id.iv_test_status).getTag();
                        animator.cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0);
                    }
                    // With the status icon gone, the margin drops to 0 and the measured delay is
                    // formatted into the delay string.
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 0.0F);
                    holder.setTextColorRes(R.id.tv_delay, R.color.uikit_color_light_primary);
                    holder.setText(R.id.tv_delay, I18nUtil.format(getContext().getString(R.string.app_server_list_delay), item.delay));
                }
                // When usable is 0, a lock replaces the select indicator. Otherwise the indicator
                // shows the row's selection.
                if (node.usable == 0) {
                    holder.setGone(R.id.iv_select, true);
                    holder.setGone(R.id.iv_lock, false);
                } else {
                    holder.setGone(R.id.iv_select, false);
                    holder.setGone(R.id.iv_lock, true);
                    holder.getView(R.id.iv_select).setSelected(item.selected);
                }
                // The padding is set even when the indicator is hidden, so it is already correct
                // when a recycled holder shows it again.
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
                }
            }
        }

        @Override
        public final void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
            // Runs once per created holder, not on each bind. Only server rows get the style on
            // their flag view.
            if (viewType == 1) {
                ViewUtils.applyStyle(holder.getView(R.id.iv_flag));
            }
        }
    }
}
