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

/**
 * The main screen: one row for each screen that no other screen opens.
 */
public class MainActivity extends BaseActivity {

    /** Each row's label and screen. */
    public static final Object[][] ROWS = {
            {R.string.app_about_title, AboutActivity.class},
    };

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
        for (Object[] row : ROWS) {
            TextView rowView = (TextView) LayoutInflater.from(this).inflate(R.layout.app_item_main, rowsLayout, false);
            rowView.setText((Integer) row[0]);
            rowView.setOnClickListener(v -> RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(),
                    new Intent(Utils.getApp(), (Class<?>) row[1]), null));
            rowsLayout.addView(rowView);
        }
    }
}
