package com.calvenia.vpn.manager.clash;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server model the proxy core runs on: labels, their filters and the filters' nodes, as the
 * API sends them.
 */
public class ClashServerManager {

    public static class AppServersBean {
        public List<LabelBean> labels;

        public static class LabelBean {
            /** label name */
            @SerializedName("name")
            public String a;
            public List<FilterBean> filters;

            public static class FilterBean {
                public String name;
                public List<NodeBean> nodes;

                public static class NodeBean {
                    /** flag image URL */
                    @SerializedName("flag")
                    public String a;
                    /** country code */
                    @SerializedName("country")
                    public String b;
                    /** node name */
                    @SerializedName("name")
                    public String c;
                    /** 0 locked, 1 usable */
                    @SerializedName("usable")
                    public int e;
                    public String host;
                    public int port;
                }
            }
        }
    }
}
