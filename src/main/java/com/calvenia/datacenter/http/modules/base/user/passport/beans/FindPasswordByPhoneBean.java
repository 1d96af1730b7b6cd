package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/**
 * The answer of /api/user/passport/findPasswordByPhone: no field is read.
 */
public class FindPasswordByPhoneBean {
}
