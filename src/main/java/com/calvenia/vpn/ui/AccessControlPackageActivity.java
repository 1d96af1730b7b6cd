/*
 * Lets the user choose which packages go into the access-control set stored by ServiceStore, and
 * returns that choice to the caller. A Single built from an AccessControlListener loads off the
 * main thread and is consumed by another AccessControlListener; further instances of the same
 * class serve the nav bar and row clicks. The search box filters the shared items list by label
 * into the adapter. Pressing back calls finishWithSelection, which saves the selected package
 * names and returns them as a result extra.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.github.kr328.clash.service.store.ServiceStore;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import callback.ToastErrorConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class AccessControlPackageActivity extends BaseActivity {

    /**
     * Result extra key for the selected package names. It is built from LoginActivity's class name
     * plus ".packages", so callers must read it through this constant.
     */
    public static final String EXTRA_PACKAGES = LoginActivity.class.getName() + ".packages";

    public CommonNavView navView;
    public EditText searchEdit;
    public RecyclerView recyclerView;
    public ServiceStore serviceStore;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_access_control_package;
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
    public final boolean onPreCreate(@Nullable Bundle savedInstanceState) {
        if (!super.onPreCreate(savedInstanceState)) {
            return false;
        }
        // serviceStore is created only when the base pre-create step succeeds, and
        // finishWithSelection depends on it being set.
        serviceStore = new ServiceStore(this);
        return true;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        navView = findViewById(R.id.cnv_nav);
        searchEdit = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.rv_content);

        // Each AccessControlListener below is a fresh instance bound to this activity.
        navView.setListener(new AccessControlListener(this));

        // Back is intercepted so that leaving by back press saves the selection and returns it
        // with RESULT_OK.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithSelection();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on text changes, which come after initView has assigned adapter below.
                adapter.setList(filterItems(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_access_control_package) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, ItemBean itemData) {
                holder.setImageDrawable(R.id.iv_icon, itemData.icon);
                holder.setText(R.id.tv_name, itemData.label);
                holder.setText(R.id.tv_package_name, itemData.packageName);
                holder.getView(R.id.iv_select).setSelected(itemData.selected);
            }
        };
        // Rows are matched by package name and count as changed only when the selected flag
        // differs, so toggling a selection rebinds just that row. A change to a label or icon
        // alone is not treated as a content change.
        adapter.setDiffCallback(new DiffUtil.ItemCallback<ItemBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull ItemBean oldItem, @NonNull ItemBean newItem) {
                return TextUtils.equals(oldItem.packageName, newItem.packageName);
            }

            @Override
            public boolean areContentsTheSame(@NonNull ItemBean oldItem, @NonNull ItemBean newItem) {
                return oldItem.selected == newItem.selected;
            }
        });
        adapter.setOnItemClickListener(new AccessControlListener(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, rows rebound after a selection change update in place without a
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The load runs on the io scheduler and delivers on the main thread. The subscription is
        // bound to ON_DESTROY, and errors are shown through ToastErrorConsumer.
        InputTextHelper.bindLifecycle(
                getLifecycle(), Lifecycle.Event.ON_DESTROY,
                Single.create(new AccessControlListener(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        )
                .subscribe(new AccessControlListener(this),
                        new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }

    /**
     * Collects the package names of selected items in list order from the full items list, not the
     * filtered adapter list, so items hidden by the current search keep their selection. The set
     * given to ServiceStore drops duplicate names, while the returned ArrayList keeps them.
     */
    public final void finishWithSelection() {
        ArrayList<String> selections = new ArrayList<>();
        for (ItemBean item : items) {
            if (item.selected) {
                selections.add(item.packageName);
            }
        }
        serviceStore.setAccessControlPackages(new HashSet<>(selections));
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_PACKAGES, selections);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Full list read by filterItems and finishWithSelection. It starts as an immutable empty list,
     * so both yield nothing until it is replaced.
     */
    public List<ItemBean> items = Collections.emptyList();
    public BaseQuickAdapter adapter;

    /**
     * An empty filter returns the items list itself rather than a copy. Otherwise labels and the
     * filter are lowercased and matched as substrings; for example, the filter "Ma" keeps a label
     * "Image Manager" because "ma" occurs in "image manager".
     */
    public final List<ItemBean> filterItems(String filterText) {
        if (filterText.isEmpty()) {
            return items;
        }
        ArrayList<ItemBean> matchedItems = new ArrayList<>();
        for (ItemBean item : items) {
            if (item.label.toLowerCase().contains(filterText.toLowerCase())) {
                matchedItems.add(item);
            }
        }
        return matchedItems;
    }

    /**
     * Row model for one package. Only selected can change, and the diff callback identifies rows
     * by packageName.
     */
    public static class ItemBean {
        public final String packageName;
        public final Drawable icon;
        public final String label;
        public boolean selected;

        public ItemBean(String packageName, String label, Drawable icon, boolean selected) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
            this.selected = selected;
        }
    }
}
