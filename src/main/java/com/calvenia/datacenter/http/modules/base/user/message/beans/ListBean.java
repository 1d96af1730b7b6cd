/*
 * Gson maps the messages answer. list is null when absent, and MessageListMapper turns that into
 * an empty list.
 */
package com.calvenia.datacenter.http.modules.base.user.message.beans;

import java.util.List;

/** The user's messages, newest first. */
public class ListBean {

    private List<MessageBean> list;

    public List<MessageBean> getList() {
        return list;
    }

    public static class MessageBean {
        private String title;
        private String content;
        /**
         * MessageListMapper takes the largest of these as the new read time.
         */
        private long create_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
