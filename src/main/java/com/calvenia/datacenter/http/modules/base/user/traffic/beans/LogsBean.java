/*
 * A page of traffic log entries, filled by Gson from an API answer's data; each entry holds an id,
 * a time and a traffic byte count.
 */
package com.calvenia.datacenter.http.modules.base.user.traffic.beans;

import java.util.List;

/** One page of the traffic log. */
public class LogsBean {

    /**
     * Stays null when the answer's data has no list field, so readers must check before iterating.
     */
    private List<LogBean> list;

    public List<LogBean> getList() {
        return list;
    }

    public static class LogBean {
        private long id;
        private long time;
        /** Bytes. */
        private long traffic;

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public long getTraffic() {
            return traffic;
        }
    }
}
