package com.calvenia.datacenter.manager;

import com.blankj.utilcode.util.SPUtils;

/** Remembers, across starts, the time of the newest message the user has seen. */
public class MessageManager {

    private static final String KEY_READ_TIME = "message_read_time";
    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /** Epoch milliseconds of the newest message read. */
    public long getReadTime() {
        return SPUtils.getInstance().getLong(KEY_READ_TIME, 0);
    }

    public void setReadTime(long time) {
        SPUtils.getInstance().put(KEY_READ_TIME, time);
    }
}
