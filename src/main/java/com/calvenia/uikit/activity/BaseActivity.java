package com.calvenia.uikit.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Base of every screen: onPreCreate and initArgs may stop the creation, then the layout is set
 * and initView binds it. The views named by getStatusViewId and getNavigationViewId take the
 * height of the system bars, since the content is drawn behind them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public int getStatusViewId() {
        return 0;
    }

    public int getNavigationViewId() {
        return 0;
    }

    public boolean onPreCreate(@Nullable Bundle savedInstanceState) {
        return true;
    }

    public boolean initArgs(@Nullable Bundle savedInstanceState) {
        return true;
    }

    public void initView(@Nullable Bundle savedInstanceState) {
        fitSystemBar(getStatusViewId(), WindowInsetsCompat.Type.statusBars());
        fitSystemBar(getNavigationViewId(), WindowInsetsCompat.Type.navigationBars());
    }

    public void onRelease() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!onPreCreate(savedInstanceState) || !initArgs(savedInstanceState)) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }

    public final void fitSystemBar(int viewId, int type) {
        View view = viewId == 0 ? null : findViewById(viewId);
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = insets.getInsets(type).top + insets.getInsets(type).bottom;
            v.setLayoutParams(lp);
            return insets;
        });
    }
}
