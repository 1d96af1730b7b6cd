package com.calvenia.vpn.ui.dialog;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.uikit.util.IMEUtil;

import io.reactivex.functions.Consumer;

/**
 * PayConfirmDialog's callbacks. 0: the IME listener, lifting the dialog above the keyboard; 1: a
 * verified coupon's discount is shown; 2: a failed check's error is shown, the discount stays.
 */
public class PayConfirmCallback implements IMEUtil.ImeListener, Consumer<Object> {

    public final PayConfirmDialog dialog;
    public final int mode;

    public PayConfirmCallback(PayConfirmDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onImeChanged(int imeHeight) {
        dialog.rootLayout.setTranslationY(-imeHeight);
    }

    @Override
    public void accept(Object result) {
        if (mode == 1) {
            dialog.updateDiscount(((VerifyCouponBean) result).getDiscount());
        } else {
            CentralHub.get(IToast.class).showError((Throwable) result);
        }
    }
}
