/*
 * Fills its list once in initView from the labels held by the ServersManager singleton. Each row
 * shows a label's name and is selected when that name equals the one passed at construction. A tap
 * forwards the adapter, view and position to itemClickListener, which must be set before the first
 * tap, and then dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Objects;

/**
 * Lists the server list's labels, the current one marked; a tapped label goes to itemClickListener and closes the
 * dialog.
 */
public class ServerListLabelDialog extends KeepStatusBarDialog {
    /**
     * Compared with Objects.equals, so a null name marks only a label whose name is also null.
     */
    public final String currentLabelName;

    /** given the tapped label's position */
    public OnItemClickListener itemClickListener;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<LabelBean, BaseViewHolder> adapter;

    public ServerListLabelDialog(FragmentActivity activity, String currentLabelName) {
        super(activity);
        this.currentLabelName = currentLabelName;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_server_list_label;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setFitNavigation(true);
        recyclerView = findViewById(R.id.rv_content);
        adapter = new BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.app_item_server_list_label) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, LabelBean item) {
                holder.setText(R.id.tv_name, item.name);
                // Selection is recomputed on every bind, so recycled rows never keep an old mark.
                holder.getView(R.id.tv_name).setSelected(Objects.equals(item.name, currentLabelName));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            itemClickListener.onItemClick(a, view, position);
            // The callback runs first, while the dialog and its adapter are still showing.
            dismiss();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The labels are read when the dialog is built, so later changes in ServersManager show
        // only in a newly built dialog.
        adapter.setList(ServersManager.getInstance().servers.labels);
    }
}
