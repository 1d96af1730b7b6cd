/*
 * Gson maps one page of rebate entries: the invited account, the time, the amount paid, the rebate
 * earned and the ratio used. list is null when absent.
 */
package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import java.util.List;

/** One page of the rebates earned from invited users' payments. */
public class RebateLogsBean {

    private List<LogBean> list;

    public List<LogBean> getList() {
        return list;
    }

    public static class LogBean {
        private long id;
        private String account;
        private long create_time;
        private double amount;
        private double rebate_amount;
        /**
         * A float, the type StringUtil.formatNumber accepts for showing it without trailing zeros.
         */
        private float rebate_ratio;

        public long getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public long getCreate_time() {
            return create_time;
        }

        public double getAmount() {
            return amount;
        }

        public double getRebate_amount() {
            return rebate_amount;
        }

        public float getRebate_ratio() {
            return rebate_ratio;
        }
    }
}
