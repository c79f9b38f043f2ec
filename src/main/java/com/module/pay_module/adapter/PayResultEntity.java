/*
 * Serializable order result holding one item with order number, description and money, plus
 * payTools kept as a single string.
 */
package com.module.pay_module.adapter;

import java.io.Serializable;

/**
 * 下单结果（SaveNewOrders）：item{orderNum, description, money}、payTools
 */
public class PayResultEntity implements Serializable {

    private Item item;
    private String payTools;

    public Item getItem() {
        return item;
    }

    public String getPayTools() {
        return payTools;
    }

    public static class Item implements Serializable {
        private String orderNum;
        private String description;
        /**
         * Stored as double, so a missing value leaves 0.0.
         */
        private double money;

        public String getOrderNum() {
            return orderNum;
        }

        public String getDescription() {
            return description;
        }

        public double getMoney() {
            return money;
        }
    }
}
