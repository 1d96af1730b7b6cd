package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.functions.Action;

/**
 * Runs when a list or wallet request ends. Modes 0 BalanceDetail, 1 InviteDetail, 3 Traffic: stop
 * the refresh and load-more indicators; 4 Withdraw: the first wallet load is over.
 */
public class RequestFinallyAction implements Action {

    public final Object activity;
    public final int mode;

    public RequestFinallyAction(Object activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        SmartRefreshLayout layout;
        switch (mode) {
            case 4:
                ((WithdrawActivity) activity).firstLoad = false;
                return;
            case 0:
                layout = ((BalanceDetailActivity) activity).refreshLayout;
                break;
            case 1:
                layout = ((InviteDetailActivity) activity).refreshLayout;
                break;
            default:
                layout = ((TrafficActivity) activity).refreshLayout;
                break;
        }
        layout.finishRefresh();
        layout.finishLoadMore();
    }
}
