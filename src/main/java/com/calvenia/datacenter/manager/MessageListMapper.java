/*
 * Used as an Rx map step: it scans the loaded messages for the latest create_time, stores it
 * through MessageManager and passes the list on.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/** Marks the newest message of a loaded list as read and returns the list. */
public class MessageListMapper implements Function<ListBean, List<ListBean.MessageBean>> {

    public final MessageManager manager;

    public MessageListMapper(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public List<ListBean.MessageBean> apply(ListBean bean) {
        List<ListBean.MessageBean> list = bean.getList() == null ? new ArrayList<>() : bean.getList();
        // Starting from the stored time keeps it from moving back. For example, a stored 500 with
        // messages at 300 and 400 stays 500, and an empty list stores the time unchanged.
        long newest = manager.getReadTime();
        for (ListBean.MessageBean message : list) {
            newest = Math.max(newest, message.getCreate_time());
        }
        manager.setReadTime(newest);
        return list;
    }
}
