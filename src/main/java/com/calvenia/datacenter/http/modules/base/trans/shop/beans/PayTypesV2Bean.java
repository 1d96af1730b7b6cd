/*
 * Gson maps the answer's list of pay methods, each with a type code, a display name and an icon.
 * list is null when the key is absent, so callers check it before iterating.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.List;

/** The pay methods an unpaid order can be paid with. */
public class PayTypesV2Bean {

    private List<PayMethodBean> list;

    public List<PayMethodBean> getList() {
        return list;
    }

    public static class PayMethodBean {
        private String pay_type;
        private String pay_type_name;
        private String pay_type_icon;

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getPay_type_icon() {
            return pay_type_icon;
        }
    }
}
