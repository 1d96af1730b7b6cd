package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A pay session to draw as a QR code, or a QR image URL. */
public class PayBean {

    private String pay_session;
    private String img;

    public String getPay_session() {
        return pay_session;
    }

    public String getImg() {
        return img;
    }
}
