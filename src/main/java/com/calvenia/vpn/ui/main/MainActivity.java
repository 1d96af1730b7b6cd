/*
 * A menu screen built from a static table. initView inflates one row per ROWS entry into ll_rows,
 * sets the row's label from the entry's string resource, and makes a tap start the entry's
 * activity through RouterImpl. Adding a screen to the menu takes only a new ROWS entry holding a
 * string id and an activity class.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.RebateDetailActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;

/**
 * The main screen: one row for each screen that no other screen opens.
 */
public class MainActivity extends BaseActivity {

    /** Each row's label and screen. */
    public static final Object[][] ROWS = {
            {R.string.app_main_shop, ShopActivity.class},
            {R.string.app_main_server_list, ServerListActivity.class},
            {R.string.app_main_wallet, WalletActivity.class},
            {R.string.app_main_message, MessageActivity.class},
            {R.string.app_main_traffic, TrafficActivity.class},
            {R.string.app_main_invite_detail, InviteDetailActivity.class},
            {R.string.app_main_rebate_detail, RebateDetailActivity.class},
            {R.string.app_main_setting, SettingActivity.class},
            {R.string.app_main_link_account, LinkAccountActivity.class},
            {R.string.app_main_register, RegisterActivity.class},
            {R.string.app_main_forget_password, ForgetPasswordActivity.class},
            {R.string.app_about_title, AboutActivity.class},
    };

    /**
     * Filled once in initView and holds the rows in ROWS order.
     */
    public LinearLayout rowsLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rowsLayout = findViewById(R.id.ll_rows);
        // Each entry is {string resource id, Activity class}; the casts below fail at runtime if
        // an entry's types differ.
        for (Object[] row : ROWS) {
            // The parent is passed with attachToRoot false so the layout params come from ll_rows,
            // and the row is added explicitly afterwards. The cast requires app_item_main's root
            // view to be a TextView.
            TextView rowView = (TextView) LayoutInflater.from(this).inflate(R.layout.app_item_main, rowsLayout, false);
            rowView.setText((Integer) row[0]);
            // The intent uses the application context, and RouterImpl starts it from whichever
            // activity is on top at tap time, not necessarily this one.
            rowView.setOnClickListener(v -> RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(),
                    new Intent(Utils.getApp(), (Class<?>) row[1]), null));
            rowsLayout.addView(rowView);
        }
    }
}
