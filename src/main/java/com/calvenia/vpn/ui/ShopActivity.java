/*
 * Builds the purchase screen, whose content sits in a ViewPager2 with time at position 0 and
 * traffic at 1, switched only by tapping the two tabs. initView maps the shop flags from the
 * server config to a shopType through setShopType, which sets tab and pager visibility and tells
 * the adapter its data changed. A page-change callback restyles both tabs so the selected one is
 * taller, bold and white. The order button opens OrderActivity through RouterImpl.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.order.OrderActivity;

/**
 * 购买商店
 */
public class ShopActivity extends BaseActivity implements ThrottleClickListener {
    public TextView orderButton;
    public ConstraintLayout tabLayout;
    public FrameLayout timeTab;
    public FrameLayout trafficTab;
    public TextView timeTitle;
    public TextView timeSubTitle;
    public TextView trafficTitle;
    public TextView trafficSubTitle;
    public ViewPager2 contentPager;

    // 0: 不可购买, 1: 时长和流量, 2: 仅时长, 3: 仅流量
    public int shopType = 1;
    public FragmentStateAdapter pagerAdapter;

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_shop;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        orderButton = findViewById(R.id.tv_order);
        tabLayout = findViewById(R.id.cl_tab);
        timeTab = findViewById(R.id.fl_time);
        trafficTab = findViewById(R.id.fl_traffic);
        timeTitle = findViewById(R.id.tv_time_title);
        timeSubTitle = findViewById(R.id.tv_time_sub_title);
        trafficTitle = findViewById(R.id.tv_traffic_title);
        trafficSubTitle = findViewById(R.id.tv_traffic_sub_title);
        contentPager = findViewById(R.id.vp_content);

        pagerAdapter = new ShopPagerAdapter(this, this);
        // Swiping is disabled; pages change only through setCurrentItem in the tab taps.
        contentPager.setUserInputEnabled(false);
        contentPager.setAdapter(pagerAdapter);
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Position 0 highlights the time tab and dims the traffic tab; position 1 does the
                // reverse. Each case sets height, background, title colour and weight, and
                // subtitle colour for both tabs, so no style from the previous page remains.
                // Colours are ARGB: 0xFFFFFFFF is opaque white, 0xFF666666 opaque grey.
                switch (position) {
                    case 0:
                        ViewUtils.setHeight(timeTab, 39f);
                        timeTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        timeTitle.setTextColor(0xFFFFFFFF);
                        timeTitle.setTypeface(null, Typeface.BOLD);
                        timeSubTitle.setTextColor(0xFFFFFFFF);

                        ViewUtils.setHeight(trafficTab, 36f);
                        trafficTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        trafficTitle.setTextColor(0xFF666666);
                        trafficTitle.setTypeface(null, Typeface.NORMAL);
                        trafficSubTitle.setTextColor(0xFF666666);
                        break;
                    case 1:
                        ViewUtils.setHeight(timeTab, 36f);
                        timeTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        timeTitle.setTextColor(0xFF666666);
                        timeTitle.setTypeface(null, Typeface.NORMAL);
                        timeSubTitle.setTextColor(0xFF666666);

                        ViewUtils.setHeight(trafficTab, 39f);
                        trafficTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        trafficTitle.setTextColor(0xFFFFFFFF);
                        trafficTitle.setTypeface(null, Typeface.BOLD);
                        trafficSubTitle.setTextColor(0xFFFFFFFF);
                        break;
                    default:
                        // Positions other than 0 and 1 are reported, not styled.
                        CommonUtil.reportError("Wrong position: " + position);
                        break;
                }
            }
        });

        orderButton.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        trafficTab.setOnClickListener(this);

        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        // Without a config nothing can be bought, so type 0 hides the tabs and the pager.
        if (configBean == null) {
            setShopType(0);
            return;
        }

        ConfigBean.ShopBean shopBean = configBean.getShop();
        // Flags map to types as: neither gives 0, both give 1, time only gives 2, traffic only
        // gives 3; e.g. time true and traffic false reaches the third branch and gives 2.
        if (!shopBean.isTime() && !shopBean.isTraffic()) {
            setShopType(0);
        } else if (shopBean.isTime() && shopBean.isTraffic()) {
            setShopType(1);
        } else if (shopBean.isTime()) {
            setShopType(2);
        } else {
            setShopType(3);
        }
    }

    /**
     * Applies a type only when it differs from the current one. 0 hides tabs and pager; 1 shows
     * both with an 11 top margin on the pager; 2 and 3 hide the tabs but show the pager with a 12
     * margin; any other value is reported but still stored. The adapter is told its data changed
     * after every applied type.
     */
    public final void setShopType(int shopType) {
        // Because shopType starts at 1, a config enabling both kinds returns here: the views stay
        // as inflated and no adapter refresh is issued.
        if (this.shopType == shopType) {
            return;
        }

        this.shopType = shopType;
        switch (this.shopType) {
            case 0:
                tabLayout.setVisibility(View.GONE);
                contentPager.setVisibility(View.GONE);
                break;
            case 1:
                tabLayout.setVisibility(View.VISIBLE);
                contentPager.setVisibility(View.VISIBLE);
                ViewUtils.setMarginTop(contentPager, 11f);
                break;
            case 2:
            case 3:
                tabLayout.setVisibility(View.GONE);
                contentPager.setVisibility(View.VISIBLE);
                ViewUtils.setMarginTop(contentPager, 12f);
                break;
            default:
                CommonUtil.reportError("Wrong shop type: " + this.shopType);
                break;
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_order) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), OrderActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.fl_time) {
            // false skips the scroll animation; the page-change callback then restyles the tabs.
            contentPager.setCurrentItem(0, false);
        } else if (viewId == R.id.fl_traffic) {
            contentPager.setCurrentItem(1, false);
        }
    }
}
