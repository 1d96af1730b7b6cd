package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * After a request that changed the account (mode 19: its password was set), updates the kept self
 * info and posts it on the repository's bus; the answer is passed on.
 */
public final class RepositoryMapper implements Function<Object, SingleSource<Object>> {

    public final SelfRepository repository;
    public final int mode;

    public RepositoryMapper(SelfRepository repository, int mode) {
        this.repository = repository;
        this.mode = mode;
    }

    @Override
    public SingleSource<Object> apply(Object answer) {
        InfoBean info = SelfInfoProxy.getInstance().infoBean;
        if (info != null) {
            info.setSet_password(true);
            repository.setInfo(info);
        }
        return Single.just(answer);
    }
}
