/*
 * Holds one page of a paged listing: result code and message at the top, and a data object that
 * pairs a page descriptor with the list of records on that page. The page descriptor carries four
 * integers, data_count, page_count, page_index and page_size. Each record carries id, rc_type,
 * project_name, address and house_num. Nothing here computes or checks the page numbers against
 * each other or against the list size, and all fields are plain getters and setters.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class MobileProjectListBean {

    private String result_code;
    private String result_message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        /**
         * Null until set; since its fields are primitive ints, a PageBean created but never filled
         * reads all four values as 0.
         */
        private PageBean page;
        /**
         * Returned as the stored reference, so a caller appending records to it changes this
         * object.
         */
        private List<DataListBean> data_list;

        public List<DataListBean> getData_list() {
            return data_list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setData_list(List<DataListBean> data_list) {
            this.data_list = data_list;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * The four counts are stored independently: for example, data_count 45 with page_size 20
         * would match page_count 3, but no code here derives or enforces that relation.
         */
        public static class PageBean {

            private int data_count;
            private int page_count;
            /**
             * This class does not fix whether counting starts at 0 or 1; it returns whatever was
             * set.
             */
            private int page_index;
            private int page_size;

            public int getData_count() {
                return data_count;
            }

            public int getPage_count() {
                return page_count;
            }

            public int getPage_index() {
                return page_index;
            }

            public int getPage_size() {
                return page_size;
            }

            public void setData_count(int data_count) {
                this.data_count = data_count;
            }

            public void setPage_count(int page_count) {
                this.page_count = page_count;
            }

            public void setPage_index(int page_index) {
                this.page_index = page_index;
            }

            public void setPage_size(int page_size) {
                this.page_size = page_size;
            }
        }

        /**
         * One record on the page; its ints read 0 and its strings read null when unset.
         */
        public static class DataListBean {

            private int id;
            private int rc_type;
            private String project_name;
            private String address;
            private int house_num;

            public String getAddress() {
                return address;
            }

            public int getHouse_num() {
                return house_num;
            }

            public int getId() {
                return id;
            }

            public String getProject_name() {
                return project_name;
            }

            public int getRc_type() {
                return rc_type;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setHouse_num(int house_num) {
                this.house_num = house_num;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setProject_name(String project_name) {
                this.project_name = project_name;
            }

            public void setRc_type(int rc_type) {
                this.rc_type = rc_type;
            }
        }
    }
}
