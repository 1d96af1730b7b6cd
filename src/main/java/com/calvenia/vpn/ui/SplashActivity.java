/*
 * Runs the launch screen: it installs the system splash, drives InitManager's start-up tasks with
 * itself as the listener, and opens MainActivity in a fresh task. If initialization has already
 * finished, it goes straight to MainActivity. Back presses are swallowed while it shows.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.UIPreferenceActivity;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;

import common.InitHelper;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 启动页
 */
public class SplashActivity extends UIPreferenceActivity implements CancelAdapt, InitManager.Listener {
    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusBarColor() {
        // 0 is a fully transparent ARGB colour.
        return 0;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_splash;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // installSplashScreen has to be called before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void openMainActivity() {
        RouterImpl impl = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the existing task, this one included,
        // so back from MainActivity cannot return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public final boolean onPreCreate(@Nullable Bundle savedInstanceState) {
        // A launcher tap that lands on a task with activities already below this one just
        // finishes, leaving the existing task in front instead of starting over.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return false;
            }
        }

        InitManager initManager = InitManager.getInstance();
        if (initManager.initialized) { // 已初始化完成，直接跳转
            // Posted rather than called directly, so navigation runs after onPreCreate has
            // returned.
            ThreadUtils.runOnUiThreadDelayed(() -> openMainActivity(), 0L);
        } else { // 未初始化
            initManager.reset(); // 重置类
            // Initialization is not started for an activity that is already on its way out.
            if (isFinishing() || isDestroyed()) {
                return true;
            }

            initManager.listener = this;
            InitHelper.prepare(initManager.initState);
            int taskIndex = initManager.currentTaskIndex;
            // -1 means no task is current, so the chain starts at task 0; otherwise the current
            // task is executed again with this activity.
            if (taskIndex != -1) {
                initManager.tasks.get(taskIndex).execute(this);
            } else {
                initManager.startTask(0);
            }

        }

        return true;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 启动页屏蔽返回键
            }
        });

        // Both the base-class flags and the insets controller are set to false, giving light
        // system-bar icons over the splash background.
        lightStatusBars = false;
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }
        lightNavigationBars = false;
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(false);
        }
    }
}
