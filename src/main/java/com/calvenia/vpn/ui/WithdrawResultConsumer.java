/*
 * One class serves three callbacks of the withdraw screen, chosen by the mode given at
 * construction. accept fetches CentralHub's IToast first and then branches. Mode 2 casts its
 * argument to WalletBean, mode 0 casts it to Throwable, and any other mode is treated as a
 * finished withdrawal.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * Results on the withdraw screen. 2: wallet loaded (balance in the amount hint, saved address into an
 * empty address field); 0: wallet failed (toasts on the first load only); 3: withdrawal sent (toast,
 * open the orders, close).
 */
public class WithdrawResultConsumer implements Consumer<Object> {

    public final WithdrawActivity activity;
    public final int mode;

    public WithdrawResultConsumer(WithdrawActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void accept(Object result) {
        IToast toast = CentralHub.get(IToast.class);
        // Only 2 and 0 are tested, so 3 and every other value fall to the last branch.
        if (mode == 2) {
            WalletBean wallet = (WalletBean) result;
            activity.amountInput.setHint(I18nUtil.format(activity.getString(R.string.app_withdraw_amount_hint),
                    I18nUtil.format("%.2f", wallet.getBalance())));
            // The saved address fills only an empty field, so an address the user already typed is
            // never overwritten.
            if (!TextUtils.isEmpty(wallet.getAddress()) && InputTextHelper.isEmpty(activity.addressInput)) {
                activity.addressInput.setText(wallet.getAddress());
            }
        } else if (mode == 0) {
            // firstLoad is read from the activity at call time, so failures of later reloads stay
            // silent.
            if (activity.firstLoad) {
                toast.showError((Throwable) result);
            }
        } else {
            toast.showSuccess(R.string.app_withdraw_success);
            // The orders screen is started before finish, so the user lands on it rather than on
            // the screen beneath.
            RouterImpl.getInstance().startActivity(activity, new Intent(activity, WithdrawOrderActivity.class), null);
            activity.finish();
        }
    }
}
