/*
 * Gson fills the new order's trade number, price and invoice status from the submit answer's data.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A submitted order. */
public class SubmitOrderBean {

    private String trade_no;
    private double price;
    private String invoice_status;

    public String getTrade_no() {
        return trade_no;
    }

    public double getPrice() {
        return price;
    }

    public String getInvoice_status() {
        return invoice_status;
    }
}
