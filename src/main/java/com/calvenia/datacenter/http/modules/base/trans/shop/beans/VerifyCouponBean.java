package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A valid coupon's discount for the plan it was checked against. */
public class VerifyCouponBean {

    private double discount;

    public double getDiscount() {
        return discount;
    }
}
