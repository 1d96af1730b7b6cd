/*
 * Gson maps the orders answer's data into a list of orders. Each order holds the plan bought, the
 * trade number, the statuses, the amounts and the times. list is null when the key is absent.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.List;

/** The user's orders, newest first. */
public class OrdersBean {

    private List<OrderBean> list;

    public List<OrderBean> getList() {
        return list;
    }

    public static class OrderBean {
        private PlansBean.PlanGoodsBean plan;
        private String trade_no;
        private String invoice_status;
        private String status;
        private double price;
        /**
         * The parts of the payment covered by a coupon and by balance; each is 0 when missing.
         */
        private double coupon_pay_price;
        private double balance_pay_price;
        private long create_time;
        /**
         * Boxed, unlike create_time, so a missing pay time stays null instead of reading as 0.
         */
        private Long invoice_pay_time;

        public PlansBean.PlanGoodsBean getPlan() {
            return plan;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public String getInvoice_status() {
            return invoice_status;
        }

        public String getStatus() {
            return status;
        }

        public double getPrice() {
            return price;
        }

        public double getCoupon_pay_price() {
            return coupon_pay_price;
        }

        public double getBalance_pay_price() {
            return balance_pay_price;
        }

        public long getCreate_time() {
            return create_time;
        }

        public Long getInvoice_pay_time() {
            return invoice_pay_time;
        }
    }
}
