package com.calvenia.vpn.ui.dialog;

import io.reactivex.functions.Action;

/** Ends a coupon check: the dialog no longer holds it. */
public class PayConfirmFinallyAction implements Action {

    public final PayConfirmDialog dialog;

    public PayConfirmFinallyAction(PayConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.couponDisposable = null;
    }
}
