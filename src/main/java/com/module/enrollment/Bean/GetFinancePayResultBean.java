/*
 * Read-only holder for the payment page. It has an explanation item, integer flags, an instruction
 * URL, a list of summary contributions identified by a key code, and a list of per-item payment
 * details with names and amounts.
 */
package com.module.enrollment.Bean;

import java.util.List;

/**
 * 缴费页数据（ApiGetEnrol ZDY_008）
 */
public class GetFinancePayResultBean {

    private ItemBean item;
    /**
     * These int fields default to 0 when the source omits them, while the object fields stay null.
     */
    private int isHaveFC;
    private int paymentStatus;
    private int isPayment_FC;
    private String financialInstruUrl;
    private List<FinancialContributionVoListBean> financialContributionVoList;
    private List<PaymentDetailsListBean> paymentDetailsList;

    public ItemBean getItem() {
        return item;
    }

    public int getIsHaveFC() {
        return isHaveFC;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getIsPayment_FC() {
        return isPayment_FC;
    }

    public String getFinancialInstruUrl() {
        return financialInstruUrl;
    }

    public List<FinancialContributionVoListBean> getFinancialContributionVoList() {
        return financialContributionVoList;
    }

    public List<PaymentDetailsListBean> getPaymentDetailsList() {
        return paymentDetailsList;
    }

    public static class ItemBean {
        private String explain;

        public String getExplain() {
            return explain;
        }
    }

    // key: "4" 总计, "2" 已收
    public static class FinancialContributionVoListBean {
        private String key;
        private String name;
        /**
         * Amounts are stored as double, so values such as 0.1 are not held exactly and sums may
         * show small rounding differences.
         */
        private double money;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public double getMoney() {
            return money;
        }
    }

    public static class PaymentDetailsListBean {
        private String name;
        private double money;

        public String getName() {
            return name;
        }

        public double getMoney() {
            return money;
        }
    }
}
