package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * After an account name was bound with its password: the kept self info takes the name, counts
 * as having a password and is posted on the repository's bus; the answer is passed on.
 */
public final class BindAccountFunction implements Function<Object, SingleSource<Object>> {

    public final String username;
    public final int mode;
    public final SelfRepository repository;

    public BindAccountFunction(String username, int mode, SelfRepository repository) {
        this.username = username;
        this.mode = mode;
        this.repository = repository;
    }

    @Override
    public SingleSource<Object> apply(Object answer) {
        InfoBean info = SelfInfoProxy.getInstance().infoBean;
        if (info != null) {
            info.setUser_name(username);
            info.setSet_password(true);
            repository.setInfo(info);
        }
        return Single.just(answer);
    }
}
