package com.calvenia.datacenter.http.modules.base.user.beans;

/**
 * The answer of /api/user/updatePassword: no field is read.
 */
public class UpdatePasswordBean {
}
