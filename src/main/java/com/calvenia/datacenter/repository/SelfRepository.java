/*
 * Fetches the account's info and keeps it in SelfInfoProxy, then posts a SelfInfoChangedEvent on
 * this repository's bus. BindAccountFunction reuses setInfo after it edits the kept info.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;

/**
 * The logged-in account's own info.
 */
public final class SelfRepository extends BaseRepository {

    private static final SelfRepository INSTANCE = new SelfRepository();

    public static SelfRepository getInstance() {
        return INSTANCE;
    }

    public Single<InfoBean> loadInfo() {
        // Only a successful answer reaches setInfo; a failed request leaves the kept info
        // unchanged.
        return new HttpBuilder("/api/user/info").request(InfoBean.class).doOnSuccess(this::setInfo);
    }

    /** Keeps the info and tells the screens that follow it. */
    public void setInfo(InfoBean info) {
        // The proxy is written before the post, so subscribers that read it see the new info.
        SelfInfoProxy.getInstance().infoBean = info;
        getEventBus().post(new SelfInfoChangedEvent(info));
    }
}
