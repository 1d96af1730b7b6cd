package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * Posted on its repository's event bus when the value changes.
 */
public class SelfInfoChangedEvent {

    public final InfoBean infoBean;

    public SelfInfoChangedEvent(InfoBean infoBean) {
        this.infoBean = infoBean;
    }
}
