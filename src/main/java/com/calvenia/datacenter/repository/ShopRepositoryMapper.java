package com.calvenia.datacenter.repository;

import io.reactivex.functions.Function;

/** Maps a shop answer; 1: a submitted order, handed on as the pay step reads it. */
public class ShopRepositoryMapper implements Function<Object, Object> {

    public final ShopRepository repository;
    public final int mode;

    public ShopRepositoryMapper(ShopRepository repository, int mode) {
        this.repository = repository;
        this.mode = mode;
    }

    @Override
    public Object apply(Object result) {
        return result;
    }
}
