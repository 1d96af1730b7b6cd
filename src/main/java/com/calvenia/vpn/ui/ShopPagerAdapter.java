package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/** The shop's pages by its type: none for 0, time and traffic for 1, time for 2, traffic for 3. */
public class ShopPagerAdapter extends FragmentStateAdapter {

    public final ShopActivity shop;

    public ShopPagerAdapter(FragmentActivity activity, ShopActivity shop) {
        super(activity);
        this.shop = shop;
    }

    @Override
    public int getItemCount() {
        return shop.shopType == 0 ? 0 : shop.shopType == 1 ? 2 : 1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return ShopPlanFragment.of(shop.shopType == 3 || position == 1 ? "traffic" : "time");
    }
}
