/*
 * Gson fills balance from the answer's data; it is 0 when missing.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The account balance (/api/user/account/balance). */
public class BalanceBean {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
