package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The answer to a withdrawal; the screen reads nothing from it. */
public class WithdrawBean {
}
