package com.calvenia.datacenter.http.modules.base.user.beans;

/**
 * The answer of /api/user/bindAccount: no field is read.
 */
public class BindAccountBean {
}
