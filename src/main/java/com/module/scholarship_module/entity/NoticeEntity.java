/*
 * Wraps the notice list answer: items holds one ItemsBean per notice, with its name, title,
 * creation time text, read count and link.
 */
package com.module.scholarship_module.entity;

import java.util.List;

/**
 * TaskOrMethod_NoticeList 的返回：通知公告列表
 */
public class NoticeEntity {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String name;
        private String title;
        // yyyy-MM-dd HH:mm:ss
        private String createDate;
        /**
         * A primitive int, so a notice whose count was never set reads as 0 rather than null.
         */
        private int reading;
        private String url;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateDate() {
            return createDate;
        }

        public int getReading() {
            return reading;
        }

        public String getUrl() {
            return url;
        }
    }
}
