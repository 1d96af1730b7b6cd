package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The wallet for a withdrawal: balance and the address saved with the last withdrawal. */
public class WalletBean {

    private double balance;
    private String address;

    public double getBalance() {
        return balance;
    }

    public String getAddress() {
        return address;
    }
}
