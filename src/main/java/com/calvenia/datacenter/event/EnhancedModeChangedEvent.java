package com.calvenia.datacenter.event;

/**
 * Posted on its repository's event bus when the value changes.
 */
public class EnhancedModeChangedEvent {

    public final String enhancedMode;

    public EnhancedModeChangedEvent(String enhancedMode) {
        this.enhancedMode = enhancedMode;
    }
}
