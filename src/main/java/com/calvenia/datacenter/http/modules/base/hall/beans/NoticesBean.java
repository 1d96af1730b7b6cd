/*
 * NoticeBean holds one notice's title, time and content. It implements Parcelable so a screen can
 * carry it in an Intent or Bundle. writeToParcel and CREATOR must agree on the field order:
 * string, long, string. The outer class only groups it.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notices; one is handed to the notification screen as a Parcelable.
 */
public class NoticesBean {

    public static class NoticeBean implements Parcelable {

        public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
            @Override
            public NoticeBean createFromParcel(Parcel in) {
                // Reads in writeToParcel's order: title, then notify_time, then content.
                // Reordering only one side would swap or corrupt the fields.
                return new NoticeBean(in.readString(), in.readLong(), in.readString());
            }

            @Override
            public NoticeBean[] newArray(int size) {
                return new NoticeBean[size];
            }
        };

        private final String title;
        private final long notify_time;
        private final String content;

        public NoticeBean(String title, long notify_time, String content) {
            this.title = title;
            this.notify_time = notify_time;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        /** Epoch milliseconds. */
        public long getNotify_time() {
            return notify_time;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeLong(notify_time);
            dest.writeString(content);
        }
    }
}
