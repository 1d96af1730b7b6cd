package com.calvenia.vpn.manager.clash;

import java.util.List;

/**
 * The server model the proxy core runs on: labels, their filters and the filters' nodes, as the
 * API sends them.
 */
public class ClashServerManager {

    public static class AppServersBean {
        public List<LabelBean> labels;

        public static class LabelBean {
            public String name;
            public List<FilterBean> filters;

            public static class FilterBean {
                public String name;
                public List<NodeBean> nodes;

                public static class NodeBean {
                    /** flag image URL */
                    public String flag;
                    /** country code */
                    public String country;
                    public String name;
                    /** 0 locked, 1 usable */
                    public int usable;
                    public String host;
                    public int port;
                }
            }
        }
    }
}
