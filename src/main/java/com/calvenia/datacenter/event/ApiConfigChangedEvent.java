package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * Posted on its repository's event bus when the value changes.
 */
public class ApiConfigChangedEvent {

    public final ConfigBean configBean;

    public ApiConfigChangedEvent(ConfigBean configBean) {
        this.configBean = configBean;
    }
}
