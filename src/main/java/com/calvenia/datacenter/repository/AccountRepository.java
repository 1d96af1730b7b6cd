package com.calvenia.datacenter.repository;

/**
 * Account data; its requests are made by the screens through HttpBuilder.
 */
public final class AccountRepository extends BaseRepository {

    private static final AccountRepository INSTANCE = new AccountRepository();

    public static AccountRepository getInstance() {
        return INSTANCE;
    }
}
