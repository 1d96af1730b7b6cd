package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * Holds the logged-in account's info (null before it is loaded).
 */
public final class SelfInfoProxy {

    private static final SelfInfoProxy INSTANCE = new SelfInfoProxy();

    public InfoBean infoBean;

    public static SelfInfoProxy getInstance() {
        return INSTANCE;
    }
}
