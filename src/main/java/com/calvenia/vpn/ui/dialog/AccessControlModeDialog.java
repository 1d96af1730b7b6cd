/*
 * Binds each of the three rows to the AccessControlMode at the same index in values(). A tap
 * writes that mode to a new ServiceStore, notifies modeSelectedListener if one is set, and then
 * dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.airrift.alpha.tool.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;

/**
 * The three access control modes, the current one marked. The chosen mode is saved into
 * ServiceStore and handed to modeSelectedListener.
 */
public class AccessControlModeDialog extends BaseDialog {

    public interface ModeSelectedListener {
        void onModeSelected(AccessControlMode mode);
    }

    /**
     * This order must match AccessControlMode's declaration order, because initView pairs
     * ROW_IDS[i] with values()[i]. Reordering either one swaps the modes that the rows save.
     */
    private static final int[] ROW_IDS = {R.id.tv_allow_all, R.id.tv_allow_selected, R.id.tv_deny_selected};

    public ModeSelectedListener modeSelectedListener;
    private final AccessControlMode mode;

    public AccessControlModeDialog(FragmentActivity activity, AccessControlMode mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_access_control_mode;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        for (int i = 0; i < ROW_IDS.length; i++) {
            // The mode is captured for each iteration, so every row's listener keeps its own mode.
            AccessControlMode rowMode = AccessControlMode.values()[i];
            View row = findViewById(ROW_IDS[i]);
            // The row equal to the mode passed in is marked; if none matches, no row is marked.
            row.setSelected(rowMode == mode);
            row.setOnClickListener(v -> {
                new ServiceStore(getContext()).setAccessControlMode(rowMode);
                if (modeSelectedListener != null) {
                    modeSelectedListener.onModeSelected(rowMode);
                }
                dismiss();
            });
        }
    }
}
