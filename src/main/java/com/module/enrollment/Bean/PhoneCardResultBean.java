/*
 * Holds the phone card activation step: one item with an integer completion status, an intro text
 * and an Android download URL.
 */
package com.module.enrollment.Bean;

/**
 * 电话卡激活（EnrolGetSelfService DGCS_005）
 */
public class PhoneCardResultBean {

    private ItemBean item;

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean {
        /**
         * Reads as 0 when absent.
         */
        private int completeStatus;
        private String intro;
        private String androidUrl;

        public int getCompleteStatus() {
            return completeStatus;
        }

        public String getIntro() {
            return intro;
        }

        public String getAndroidUrl() {
            return androidUrl;
        }
    }
}
