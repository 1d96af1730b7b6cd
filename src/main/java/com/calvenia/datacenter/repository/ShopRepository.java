package com.calvenia.datacenter.repository;

/**
 * Shop data; its requests are made by the screens through HttpBuilder.
 */
public final class ShopRepository extends BaseRepository {

    private static final ShopRepository INSTANCE = new ShopRepository();

    public static ShopRepository getInstance() {
        return INSTANCE;
    }
}
