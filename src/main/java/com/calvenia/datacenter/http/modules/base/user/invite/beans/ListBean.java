/*
 * Gson maps one page of invited users, each an account and its register time. list is null when
 * the key is absent.
 */
package com.calvenia.datacenter.http.modules.base.user.invite.beans;

import java.util.List;

/** One page of the users the account invited. */
public class ListBean {

    private List<UserBean> list;

    public List<UserBean> getList() {
        return list;
    }

    public static class UserBean {
        private String account;
        private long register_time;

        public String getAccount() {
            return account;
        }

        public long getRegister_time() {
            return register_time;
        }
    }
}
