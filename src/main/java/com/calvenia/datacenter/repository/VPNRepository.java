package com.calvenia.datacenter.repository;

/**
 * VPN data; its requests are made by the screens through HttpBuilder.
 */
public final class VPNRepository extends BaseRepository {

    private static final VPNRepository INSTANCE = new VPNRepository();

    public static VPNRepository getInstance() {
        return INSTANCE;
    }
}
