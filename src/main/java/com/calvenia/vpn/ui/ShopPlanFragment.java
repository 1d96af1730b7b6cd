/*
 * Shows the shop plans of one kind as a list and starts a purchase when a row is tapped. of()
 * stores the kind in the fragment's arguments. onCreateView builds a RecyclerView with a quick
 * adapter, then requests the plans from /api/trans/shop/plans with that kind as the "type"
 * parameter and fills the adapter on the main thread. The request is bound to the fragment's
 * lifecycle through InputTextHelper.bindLifecycle, so it ends at ON_DESTROY, and a failure is
 * shown as an error toast.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.manager.PayManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** A shop page: the plans of one kind (time or traffic); a tapped plan is bought. */
public class ShopPlanFragment extends Fragment {

    public BaseQuickAdapter<PlansBean.PlanGoodsBean, BaseViewHolder> adapter;

    /**
     * The kind goes into the arguments rather than a field so it survives the system recreating
     * the fragment; onCreateView reads it back with requireArguments.
     */
    public static ShopPlanFragment of(String type) {
        ShopPlanFragment fragment = new ShopPlanFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        adapter = new BaseQuickAdapter<PlansBean.PlanGoodsBean, BaseViewHolder>(R.layout.app_item_plan) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PlansBean.PlanGoodsBean item) {
                holder.setText(R.id.tv_name, item.getName());
                holder.setText(R.id.tv_price, getString(R.string.app_common_money) + StringUtil.formatDecimal(2, item.getPrice()));
            }
        };
        // The plan is looked up by position when the tap happens, so it always matches the list
        // that setList last installed.
        adapter.setOnItemClickListener((a, v, position) -> PayManager.getInstance().buy(requireActivity(), adapter.getItem(position)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        HttpBuilder builder = new HttpBuilder("/api/trans/shop/plans");
        builder.params.put("type", requireArguments().getString("type"));
        // setList replaces the whole list with the response, so a repeated load shows fresh plans
        // instead of appending duplicates.
        InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        builder.request(PlansBean.class).observeOn(AndroidSchedulers.mainThread()))
                .subscribe(plans -> adapter.setList(plans.getList()), CentralHub.get(IToast.class)::showError);
        return recyclerView;
    }
}
