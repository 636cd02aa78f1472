/*
 * Carries one page of project summaries: data holds a list of summary entries plus a PageBean of
 * count and position numbers. Each entry holds a smaller set of the attributes found in
 * OneProjectInfoBean, and id is a String here rather than an int. Paging numbers are stored
 * exactly as set and are never computed from or checked against the list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class ProjectListBean {

    private DataBean data;
    private String result_code;
    private String result_message;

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
         * Null until set. The getter hands back the stored list itself, so a caller that sorts or
         * filters it in place changes the bean's contents.
         */
        private List<DataListBean> data_list;
        /**
         * Independent of data_list: its counters are not derived from the list, so
         * data_list.size() and data_count can disagree.
         */
        private PageBean page;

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
         * Static nested type, created without an outer instance; each instance summarises one
         * project.
         */
        public static class DataListBean {

            private String address;
            private int client_id;
            private String client_name;
            private String create_time;
            /**
             * String id. Converting it with Integer.parseInt to match OneProjectInfoBean's int id
             * throws NumberFormatException on non-numeric text and on null.
             */
            private String id;
            private String original_project_name;
            private String project_desc;
            private String project_name;
            private String rc_plan_name;
            /**
             * rc_type reads 0 when unset, so 0 cannot be distinguished from a value never
             * supplied.
             */
            private int rc_type;
            /**
             * warranty_period and create_time are raw strings, and no parsing happens here.
             */
            private String warranty_period;

            public String getAddress() {
                return address;
            }

            public int getClient_id() {
                return client_id;
            }

            public String getClient_name() {
                return client_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getId() {
                return id;
            }

            public String getOriginal_project_name() {
                return original_project_name;
            }

            public String getProject_desc() {
                return project_desc;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getRc_plan_name() {
                return rc_plan_name;
            }

            public int getRc_type() {
                return rc_type;
            }

            public String getWarranty_period() {
                return warranty_period;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setClient_id(int client_id) {
                this.client_id = client_id;
            }

            public void setClient_name(String client_name) {
                this.client_name = client_name;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOriginal_project_name(String original_project_name) {
                this.original_project_name = original_project_name;
            }

            public void setProject_desc(String project_desc) {
                this.project_desc = project_desc;
            }

            public void setProject_name(String project_name) {
                this.project_name = project_name;
            }

            public void setRc_plan_name(String rc_plan_name) {
                this.rc_plan_name = rc_plan_name;
            }

            public void setRc_type(int rc_type) {
                this.rc_type = rc_type;
            }

            public void setWarranty_period(String warranty_period) {
                this.warranty_period = warranty_period;
            }
        }

        /**
         * A distinct type from ProjectUpgradeDeviceListBean.DataBean.PageBean even though the
         * fields match. Values move between them only by copying field by field.
         */
        public static class PageBean {

            /**
             * All four counters default to 0 and are stored independently. For example,
             * setData_count(25) leaves page_count at 0 until setPage_count is called.
             */
            private int data_count;
            private int page_count;
            /**
             * Holds whatever the setter received; this class does not fix whether the first page
             * is 0 or 1.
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
    }
}
