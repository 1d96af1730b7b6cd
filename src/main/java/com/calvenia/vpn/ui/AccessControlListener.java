/*
 * Keeps no list of its own. It reads and writes the activity's items, adapter, search field and
 * stored package set. The listing runs as a Single's source, and its result comes back to accept,
 * which shows it.
 */
package com.calvenia.vpn.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.calvenia.vpn.ui.AccessControlPackageActivity.ItemBean;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * AccessControlPackageActivity's listener: the nav bar's left button returns the selection; a tapped
 * row flips its mark; as a SingleOnSubscribe it lists the installed apps (saved ones marked and
 * first, then by label); as a Consumer it shows them.
 */
public class AccessControlListener implements CommonNavView.NavListener, OnItemClickListener,
        SingleOnSubscribe<List<ItemBean>>, Consumer<List<ItemBean>> {

    private final AccessControlPackageActivity activity;

    public AccessControlListener(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavClick(CommonNavView.NavTitle title) {
        if (title == CommonNavView.NavTitle.LEFT) {
            activity.finishWithSelection();
        }
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        ItemBean item = (ItemBean) adapter.getItem(position);
        // Only the tapped row is bound again.
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<List<ItemBean>> emitter) {
        PackageManager pm = activity.getPackageManager();
        // The saved set only decides which rows start marked; a saved package that is no longer
        // installed gets no row.
        Set<String> saved = activity.serviceStore.getAccessControlPackages();
        List<ItemBean> list = new ArrayList<>();
        // Flags 0 asks the package manager for no extra metadata.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            list.add(new ItemBean(info.packageName, pm.getApplicationLabel(info).toString(),
                    pm.getApplicationIcon(info), saved.contains(info.packageName)));
        }
        // Marked rows sort before unmarked ones, and within each group labels compare without
        // case, so "alpha" comes before "Beta".
        Collections.sort(list, (a, b) -> a.selected != b.selected ? (a.selected ? -1 : 1)
                : a.label.compareToIgnoreCase(b.label));
        emitter.onSuccess(list);
    }

    @Override
    public void accept(List<ItemBean> list) {
        activity.items = list;
        // The new list is filtered by the current search text before it is shown, so a query typed
        // during loading still applies.
        activity.adapter.setList(activity.filterItems(activity.searchEdit.getText().toString()));
    }
}
