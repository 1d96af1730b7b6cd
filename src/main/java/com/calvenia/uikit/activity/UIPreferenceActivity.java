package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * A screen that sets its own status bar colour and the light or dark look of the system bars.
 */
public abstract class UIPreferenceActivity extends BaseActivity {

    public boolean lightStatusBars = true;
    public boolean lightNavigationBars = true;
    public WindowInsetsControllerCompat insetsController;

    public abstract int getStatusBarColor();

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setStatusBarColor(getStatusBarColor());
        insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    }
}
