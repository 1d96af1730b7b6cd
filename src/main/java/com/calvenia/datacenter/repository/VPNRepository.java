package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.proxy.AppProxy;

/**
 * VPN data; its requests are made by the screens through HttpBuilder.
 */
public final class VPNRepository extends BaseRepository {

    private static final VPNRepository INSTANCE = new VPNRepository();

    public static VPNRepository getInstance() {
        return INSTANCE;
    }

    /** Saves the proxy core's DNS mode and tells the screens. */
    public void setEnhancedMode(String mode) {
        AppProxy.getInstance().appSettings.setEnhancedMode(mode);
        getEventBus().post(new EnhancedModeChangedEvent(mode));
    }
}
