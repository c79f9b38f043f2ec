/*
 * Models the answer that describes one user's current scholarship application. A single Data
 * object holds the status and message, and for an application already made it also holds the
 * serial number, apply time, contact phone and reason. It also holds the award list, which reuses
 * AwardsEntity, and one review entry per approval level.
 */
package com.module.scholarship_module.entity;

import java.util.List;

/**
 * TaskOrMethod_ScholarshipInfo 的返回：当前的助学金申请状态
 */
public class ScholarshipInfoEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        // status: null 可申请，"-3" 申请中，其它显示 msg
        private String status;
        /**
         * Text to show when status is neither null nor "-3".
         */
        private String msg;
        private String serialNumber;
        private String applyTime;
        private String phone;
        private String reason;
        /**
         * Reuses AwardsEntity, so each award here has the same time, name and unit strings as
         * awards elsewhere.
         */
        private List<AwardsEntity> awards;
        /**
         * Holds one Reviews entry per approval level; the list keeps whatever order it was given,
         * so find a level by its reviewProcess code rather than by index.
         */
        private List<Reviews> reviews;

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getPhone() {
            return phone;
        }

        public String getReason() {
            return reason;
        }

        public List<AwardsEntity> getAwards() {
            return awards;
        }

        public List<Reviews> getReviews() {
            return reviews;
        }

        /**
         * 一级审批：reviewProcess "1" 辅导员、"2" 院系、"3" 学生处
         */
        public static class Reviews {
            /**
             * A string code; compare it with equals against the level values listed above.
             */
            private String reviewProcess;
            private String status;
            private String remark;

            public String getReviewProcess() {
                return reviewProcess;
            }

            public String getStatus() {
                return status;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
