package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/**
 * A login's answer: the account's token.
 */
public class LoginBean {

    private String token;

    public String getToken() {
        return token;
    }
}
