/*
 * Serializable result of the goods purchase step: an explanation item and, once sizes have been
 * saved, a purchaseGoods record with clothes size, shoe size and remarks.
 */
package com.module.enrollment.Bean;

import java.io.Serializable;

/**
 * 物品购买（EnrolGetSelfService ZDY_016）：item.explain 和已保存的 purchaseGoods
 */
public class PurchaseGoodsResultBean implements Serializable {

    private ItemBean item;
    /**
     * PurchaseGoodsActivity treats a non-null value here as already submitted and shows the
     * finished fragment instead of the form.
     */
    private PurchaseGoodsBean purchaseGoods;

    public ItemBean getItem() {
        return item;
    }

    public PurchaseGoodsBean getPurchaseGoods() {
        return purchaseGoods;
    }

    public static class ItemBean implements Serializable {
        private String explain;

        public String getExplain() {
            return explain;
        }
    }

    public static class PurchaseGoodsBean implements Serializable {
        private String clothesSize;
        private String shoesSize;
        private String remarks;

        public String getClothesSize() {
            return clothesSize;
        }

        public String getShoesSize() {
            return shoesSize;
        }

        public String getRemarks() {
            return remarks;
        }
    }
}
