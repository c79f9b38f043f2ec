/*
 * Serializable holder of a green-channel application: an introduction text and one item with
 * money, phone, info, review reason, status and a list of uploaded image paths.
 */
package com.module.enrollment.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 绿色通道申请记录（GetGreenChannel type=1）
 */
public class GetGreenChannelResultBean implements Serializable {

    private String introduce;
    private ItemBean item;

    public String getIntroduce() {
        return introduce;
    }

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean implements Serializable {
        /**
         * Money is a string here, not a number, so any arithmetic must parse it first.
         */
        private String money;
        private String phone;
        private String info;
        private String examineReason;
        private String status;
        private List<ImagesBean> images;

        public String getMoney() {
            return money;
        }

        public String getPhone() {
            return phone;
        }

        public String getInfo() {
            return info;
        }

        public String getExamineReason() {
            return examineReason;
        }

        public String getStatus() {
            return status;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * Each image entry carries only its path string, and being Serializable lets it serialize
         * along with the outer bean.
         */
        public static class ImagesBean implements Serializable {
            private String path;

            public String getPath() {
                return path;
            }
        }
    }
}
