/*
 * A two-button confirmation dialog. One shared click listener maps the tapped view's id to 1 for
 * tv_confirm and 0 otherwise, forwards the value to callbackListener if one is set, and then
 * dismisses.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.airrift.alpha.tool.R;
import com.calvenia.uikit.dialog.BaseDialog;

/**
 * Asks to cancel the account: callbackListener gets 1 on confirm, 0 on cancel.
 */
public class CancelAccountDialog extends BaseDialog {

    public interface CallbackListener {
        void onCallback(int type);
    }

    public CallbackListener callbackListener;

    public CancelAccountDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_cancel_account;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        View.OnClickListener listener = v -> {
            if (callbackListener != null) {
                // Any view other than tv_confirm that uses this listener reports 0, which is how
                // cancel gets its value.
                callbackListener.onCallback(v.getId() == R.id.tv_confirm ? 1 : 0);
            }
            // dismiss runs even when no callbackListener is set, so either button always closes
            // the dialog.
            dismiss();
        };
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }
}
