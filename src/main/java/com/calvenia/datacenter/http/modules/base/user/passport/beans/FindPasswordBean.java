package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/**
 * The answer of /api/user/passport/findPassword: no field is read.
 */
public class FindPasswordBean {
}
