/*
 * Gson maps a plans answer into a list of products, each with an id, a name and a price. The list
 * is null when absent.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.List;

/** Plans of one kind (time or traffic). */
public class PlansBean {

    private List<PlanGoodsBean> list;

    public List<PlanGoodsBean> getList() {
        return list;
    }

    public static class PlanGoodsBean {
        private long product_id;
        private String name;
        private double price;
        /**
         * Boxed, so a plan with no original price stays null and is not mistaken for a real 0.
         */
        private Double original_price;

        public long getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public Double getOriginal_price() {
            return original_price;
        }
    }
}
