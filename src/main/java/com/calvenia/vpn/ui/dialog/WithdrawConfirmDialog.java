/*
 * Formats the withdrawal amount with %.2f and puts it and the address into their string resources.
 * The cancel button only dismisses; the confirm button dismisses and then runs confirmListener if
 * it is set.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airrift.alpha.tool.R;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.uikit.dialog.BaseDialog;

/** Shows the amount and address of a withdrawal; only its confirm button runs confirmListener. */
public class WithdrawConfirmDialog extends BaseDialog {

    /**
     * Both values are fixed at construction and shown exactly as given.
     */
    public final double amount;
    public final String address;
    public Runnable confirmListener;

    public WithdrawConfirmDialog(FragmentActivity activity, double amount, String address) {
        super(activity);
        this.amount = amount;
        this.address = address;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_withdraw_confirm;
    }

    /**
     * Example: an amount of 12.5 appears as 12.50 in the amount text.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_amount))
                .setText(activity.getString(R.string.app_withdraw_confirm_amount, I18nUtil.format("%.2f", amount)));
        ((TextView) findViewById(R.id.tv_address)).setText(activity.getString(R.string.app_withdraw_confirm_address, address));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // The dialog closes before the listener starts any follow-up work or screen.
            dismiss();
            if (confirmListener != null) {
                confirmListener.run();
            }
        });
    }
}
