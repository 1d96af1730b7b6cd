package com.calvenia.uikit.dialog;

import android.os.Bundle;

import androidx.activity.ComponentDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * A dialog with a lifecycle of its own: onCreate sets the layout and calls initView.
 */
public abstract class BaseDialog extends ComponentDialog {

    public final FragmentActivity activity;

    public BaseDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract int getLayoutId();

    public void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }
}
