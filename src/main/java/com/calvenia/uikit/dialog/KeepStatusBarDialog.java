package com.calvenia.uikit.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * A full-width dialog at the bottom of the screen that leaves the status bar as it is. With
 * setFitNavigation(true) it draws behind the navigation bar, and the view named by
 * getNavigationViewId takes the bar's height.
 */
public abstract class KeepStatusBarDialog extends BaseDialog {

    public KeepStatusBarDialog(FragmentActivity activity) {
        super(activity);
    }

    public int getNavigationViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
        }
        super.onCreate(savedInstanceState);
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final void setFitNavigation(boolean fit) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(window, !fit);
        if (fit && getNavigationViewId() != 0) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(getNavigationViewId()), (v, insets) -> {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars()).bottom;
                v.setLayoutParams(lp);
                return insets;
            });
        }
    }
}
