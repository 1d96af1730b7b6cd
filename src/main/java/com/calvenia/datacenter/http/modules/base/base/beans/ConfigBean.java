/*
 * Gson fills these fields from the config answer's data, matching each field to the JSON key of
 * the same name; the getters only read them. A key missing from the answer leaves a flag false, a
 * number 0, and a list, string or shop null. Until a config arrives, every register and login flag
 * therefore reads as closed.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import java.util.List;

/**
 * The API config: which ways of registering and logging in are open, and the shop's settings.
 */
public class ConfigBean {

    private boolean is_email_register;
    private boolean is_phone_register;
    private boolean is_email_verify;
    private boolean is_phone_verify;
    private boolean is_invite_force;
    private boolean is_account_login;
    private boolean is_coupon;
    /** 0 none, 1 only the listed mail domains, 2 all but the listed ones. */
    private int mail_filter_mode;
    /**
     * Domains tested according to mail_filter_mode; this is null when the key is absent, so
     * callers must allow for that.
     */
    private List<String> mail_filter_list;
    private String upload_url;
    private String service_url;
    /**
     * The lowest amount a withdrawal may request; it is 0 when the key is missing.
     */
    private double min_withdraw_amount;
    private ShopBean shop;

    public boolean isIs_email_register() {
        return is_email_register;
    }

    public boolean isIs_phone_register() {
        return is_phone_register;
    }

    public boolean isIs_email_verify() {
        return is_email_verify;
    }

    public boolean isIs_phone_verify() {
        return is_phone_verify;
    }

    public boolean isIs_invite_force() {
        return is_invite_force;
    }

    public boolean isIs_account_login() {
        return is_account_login;
    }

    public boolean isIs_coupon() {
        return is_coupon;
    }

    public int getMail_filter_mode() {
        return mail_filter_mode;
    }

    public List<String> getMail_filter_list() {
        return mail_filter_list;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getService_url() {
        return service_url;
    }

    public double getMin_withdraw_amount() {
        return min_withdraw_amount;
    }

    public ShopBean getShop() {
        return shop;
    }

    /**
     * Two flags, one for each plan kind: time and traffic.
     */
    public static class ShopBean {
        private boolean time;
        private boolean traffic;

        public boolean isTime() {
            return time;
        }

        public boolean isTraffic() {
            return traffic;
        }
    }
}
