package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginBean;
import com.calvenia.datacenter.proxy.AppProxy;

import io.reactivex.Single;

/**
 * Logging in, registering and finding a password.
 */
public final class VerifyRepository extends BaseRepository {

    private static final VerifyRepository INSTANCE = new VerifyRepository();

    public static VerifyRepository getInstance() {
        return INSTANCE;
    }

    /** Logs in as this device (the server makes a guest account for a new one) and saves the token. */
    public Single<LoginBean> loginByDevice() {
        HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByDevice");
        builder.params.put("device_id", AppProxy.getInstance().appSettings.getDeviceId());
        return builder.request(LoginBean.class)
                .doOnSuccess(login -> AppProxy.getInstance().appSettings.setToken(login.getToken()));
    }
}
