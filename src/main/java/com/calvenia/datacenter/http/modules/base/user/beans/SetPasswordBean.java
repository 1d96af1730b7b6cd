package com.calvenia.datacenter.http.modules.base.user.beans;

/**
 * The answer of /api/user/setPassword: no field is read.
 */
public class SetPasswordBean {
}
