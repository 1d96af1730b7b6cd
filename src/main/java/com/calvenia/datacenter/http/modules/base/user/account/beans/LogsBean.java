/*
 * Gson maps one page of balance entries, each with an id, a description, an amount and a creation
 * time. list is null when the page has no list key.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.List;

/** One page of the balance log. */
public class LogsBean {

    private List<LogBean> list;

    public List<LogBean> getList() {
        return list;
    }

    public static class LogBean {
        private long id;
        private String desc;
        private double amount;
        private long create_time;

        public long getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public double getAmount() {
            return amount;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
