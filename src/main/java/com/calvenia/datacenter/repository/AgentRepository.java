package com.calvenia.datacenter.repository;

/**
 * Agent data; its requests are made by the screens through HttpBuilder.
 */
public final class AgentRepository extends BaseRepository {

    private static final AgentRepository INSTANCE = new AgentRepository();

    public static AgentRepository getInstance() {
        return INSTANCE;
    }
}
