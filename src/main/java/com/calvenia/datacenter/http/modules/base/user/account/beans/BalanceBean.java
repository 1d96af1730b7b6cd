package com.calvenia.datacenter.http.modules.base.user.account.beans;

/**
 * The account's balance.
 */
public class BalanceBean {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
