/*
 * Holds a list of scholarship application records; each DataBean row exposes its serial number,
 * status code, year, project and submit time through getters only, so the values are set from
 * outside this class.
 */
package com.module.scholarship_module.entity;

import java.util.List;

/**
 * 助学金申请记录列表
 */
public class ApplyRecordEntity {

    private List<DataBean> data;

    /**
     * One application row; every field, including the status code, is a String, so compare status
     * with equals rather than as a number.
     */
    public static class DataBean {
        private String serialNumber;
        // "0" 待审核，"1" 审核中，"2" 已通过，"3" 已拒绝，"4" 已驳回
        private String status;
        private String year;
        private String project;
        private String submitTime;

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getStatus() {
            return status;
        }

        public String getYear() {
            return year;
        }

        public String getProject() {
            return project;
        }

        public String getSubmitTime() {
            return submitTime;
        }
    }
}
