/*
 * Gson maps withdrawal orders, each with an amount, a trade number, a time and a numeric state.
 * This OrderBean is its own type, separate from the shop's OrdersBean.OrderBean of the same name.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.List;

/** The user's withdrawal orders, newest first. */
public class WithdrawOrdersBean {

    private List<OrderBean> list;

    public List<OrderBean> getList() {
        return list;
    }

    public static class OrderBean {
        private double amount;
        private String trade_no;
        private long time;
        /** 0 withdrawing, 1 success, 2 canceled. */
        private int state;

        public double getAmount() {
            return amount;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public long getTime() {
            return time;
        }

        public int getState() {
            return state;
        }
    }
}
