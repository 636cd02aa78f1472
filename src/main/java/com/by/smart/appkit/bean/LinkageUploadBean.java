/*
 * Builds a request body of two parts. A ConditionBean names a house, a project and a timestamp,
 * and a PageBean gives a page index and a page size. Unlike the response classes it has no result
 * fields, and both parts are null until set.
 */
package com.by.smart.appkit.bean;

public class LinkageUploadBean {
    private ConditionBean condition;
    private PageBean page;

    public ConditionBean getCondition() {
        return condition;
    }

    public PageBean getPage() {
        return page;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public static class ConditionBean {
        private int house_id;
        /**
         * Held as a long, so values above 2,147,483,647 fit; an epoch time in milliseconds, for
         * example, already exceeds that.
         */
        private long miot_timestamp;
        private int project_id;

        public int getHouse_id() {
            return house_id;
        }

        public long getMiot_timestamp() {
            return miot_timestamp;
        }

        public int getProject_id() {
            return project_id;
        }

        public void setHouse_id(int house_id) {
            this.house_id = house_id;
        }

        public void setMiot_timestamp(long miot_timestamp) {
            this.miot_timestamp = miot_timestamp;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }
    }

    public static class PageBean {
        private int page_index;
        private int page_size;

        public int getPage_index() {
            return page_index;
        }

        public int getPage_size() {
            return page_size;
        }

        public void setPage_index(int page_index) {
            this.page_index = page_index;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }
    }
}
