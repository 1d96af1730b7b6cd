package com.calvenia.datacenter.repository;

import org.greenrobot.eventbus.EventBus;

/**
 * A repository posts the changes of its data on an event bus of its own.
 */
public abstract class BaseRepository {

    private final EventBus eventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public EventBus getEventBus() {
        return eventBus;
    }
}
