package com.calvenia.vpn.manager;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;

/** Buying a plan; each step is a PaySubmitRequest that hands on to the next. */
public final class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** Loads the balance, then opens the confirm dialog for the plan. */
    public void buy(FragmentActivity activity, PlansBean.PlanGoodsBean plan) {
        new PaySubmitRequest(this, plan, activity, 0).call("/api/user/account/balance", BalanceBean.class);
    }
}
