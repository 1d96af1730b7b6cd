package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * Holds the API config once it is loaded (null before).
 */
public final class ApiConfigProxy {

    private static final ApiConfigProxy INSTANCE = new ApiConfigProxy();

    public ConfigBean config;

    public static ApiConfigProxy getInstance() {
        return INSTANCE;
    }
}
