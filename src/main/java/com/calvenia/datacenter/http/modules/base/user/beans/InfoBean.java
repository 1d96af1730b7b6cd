/*
 * Gson fills the logged-in account's fields from the info answer. Two setters let the app change
 * the kept copy.
 */
package com.calvenia.datacenter.http.modules.base.user.beans;

/**
 * The logged-in account.
 */
public class InfoBean {

    private long id;
    private String account;
    private String user_name;
    private String email;
    private String phone;
    private boolean set_password;
    private String invite_code;

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSet_password() {
        return set_password;
    }

    /**
     * RepositoryMapper sets this to true on SelfInfoProxy's kept info after a password is set,
     * then hands the info to SelfRepository.setInfo.
     */
    public void setSet_password(boolean set_password) {
        this.set_password = set_password;
    }

    public String getInvite_code() {
        return invite_code;
    }
}
