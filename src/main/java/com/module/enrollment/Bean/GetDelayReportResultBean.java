/*
 * Read-only serializable record of a delayed-report application: an introduction text plus one
 * item whose delay time, phone, info and status are all kept as strings.
 */
package com.module.enrollment.Bean;

import java.io.Serializable;

/**
 * 延迟报到申请记录（GetGreenChannel type=2）
 */
public class GetDelayReportResultBean implements Serializable {

    private String introduce;
    private ItemBean item;

    public String getIntroduce() {
        return introduce;
    }

    public ItemBean getItem() {
        return item;
    }

    /**
     * Also Serializable, because serializing the outer bean also serializes this nested item.
     */
    public static class ItemBean implements Serializable {
        private String delayTime;
        private String phone;
        private String info;
        private String status;

        public String getDelayTime() {
            return delayTime;
        }

        public String getPhone() {
            return phone;
        }

        public String getInfo() {
            return info;
        }

        public String getStatus() {
            return status;
        }
    }
}
