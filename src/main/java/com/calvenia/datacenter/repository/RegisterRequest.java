/*
 * Holds the fields of one registration and builds the matching request. Third-party sign-ups send
 * type and value; the others pick the email or phone endpoint from type and send the password and,
 * when present, the code. In both cases a non-empty invite code is added, and the returned
 * LoginBean is reduced to its token.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginBean;

import io.reactivex.Single;

/**
 * A registration, run by VerifyRepository.requestExecutor; its answer is the new account's token.
 * By email (type 1) or phone (type 0) with a password and code, or through a third party with the
 * value its sign-in gave (type 0 phone code, 1 Dypns, 3 Google).
 */
public final class RegisterRequest {

    public final VerifyRepository repository;
    public final String value;
    public final String password;
    public final String code;
    public final String inviteCode;
    public final int type;
    public final boolean third;

    /**
     * Password route: third is false, so request() sends the password and the code when it is not
     * null.
     */
    public RegisterRequest(VerifyRepository repository, String value, String password, String code, String inviteCode, int type) {
        this(repository, value, password, code, inviteCode, type, false);
    }

    /**
     * Third-party route: password and code stay null and are never sent.
     */
    public RegisterRequest(VerifyRepository repository, String value, String inviteCode, int type) {
        this(repository, value, null, null, inviteCode, type, true);
    }

    private RegisterRequest(VerifyRepository repository, String value, String password, String code, String inviteCode, int type, boolean third) {
        this.repository = repository;
        this.value = value;
        this.password = password;
        this.code = code;
        this.inviteCode = inviteCode;
        this.type = type;
        this.third = third;
    }

    public Single<String> request() {
        HttpBuilder builder;
        if (third) {
            builder = new HttpBuilder("/api/user/passport/registerByThird");
            builder.params.put("type", type);
            builder.params.put("value", value);
        } else {
            // Every type other than 1 takes the phone endpoint with the key "phone", not only type
            // 0.
            builder = new HttpBuilder(type == 1 ? "/api/user/passport/registerByEmail" : "/api/user/passport/registerByPhone");
            builder.params.put(type == 1 ? "email" : "phone", value);
            builder.params.put("password", password);
            // A null code leaves verify_code out of the request entirely rather than sending an
            // empty value.
            if (code != null) {
                builder.params.put("verify_code", code);
            }
        }
        // Both null and "" skip the key, so an empty invite field sends no invite_code.
        if (inviteCode != null && !inviteCode.isEmpty()) {
            builder.params.put("invite_code", inviteCode);
        }
        // Callers receive only the token string; nothing here stores it, unlike loginByDevice.
        return builder.request(LoginBean.class).map(LoginBean::getToken);
    }
}
