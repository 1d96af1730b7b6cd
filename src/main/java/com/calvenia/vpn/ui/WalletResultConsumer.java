/*
 * Fills the wallet screen's balance view when the balance request succeeds, writing the value
 * through I18nUtil.format into the activity's balanceView.
 */
package com.calvenia.vpn.ui;

import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;

import io.reactivex.functions.Consumer;

/** Shows the loaded balance on the wallet screen with two decimals (mode 5). */
public class WalletResultConsumer implements Consumer<Object> {

    public final WalletActivity activity;
    public final int mode;

    public WalletResultConsumer(WalletActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void accept(Object bean) {
        // The cast means this consumer must only receive BalanceBean values; any other type throws
        // ClassCastException.
        activity.balanceView.setText(I18nUtil.format("%.2f", ((BalanceBean) bean).getBalance()));
    }
}
