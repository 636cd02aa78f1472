/*
 * Carries one page of devices with firmware version details: data holds a device list and a
 * PageBean of counters. Each device entry records current and latest version strings, an is_latest
 * flag, an online flag and an int ota_state, all stored as given. Nothing compares curr_version
 * with latest_version, so is_latest and the two strings can disagree.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class ProjectUpgradeDeviceListBean {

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
         * Null until set, and returned by reference rather than copied.
         */
        private List<DeviceListBean> device_list;
        private PageBean page;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class DeviceListBean {

            /**
             * Versions are Strings, so String.compareTo orders them as text: "10.0" sorts before
             * "9.0" because '1' precedes '9'. Numeric ordering needs parsing by the caller.
             */
            private String curr_version;
            private int device_id;
            private String device_name;
            private int house_id;
            private String house_name;
            /**
             * A stored flag, not computed from the two version strings. The bean-style is prefix
             * on the field name gives the getter isIs_latest.
             */
            private boolean is_latest;
            private String latest_version;
            private String model;
            /**
             * Defaults to false, so an entry built without setOnline reads as offline.
             */
            private boolean online;
            /**
             * An int that defaults to 0; this class gives no meaning to any particular number.
             */
            private int ota_state;

            public String getCurr_version() {
                return curr_version;
            }

            public int getDevice_id() {
                return device_id;
            }

            public String getDevice_name() {
                return device_name;
            }

            public int getHouse_id() {
                return house_id;
            }

            public String getHouse_name() {
                return house_name;
            }

            public String getLatest_version() {
                return latest_version;
            }

            public String getModel() {
                return model;
            }

            public int getOta_state() {
                return ota_state;
            }

            public boolean isIs_latest() {
                return is_latest;
            }

            public boolean isOnline() {
                return online;
            }

            public void setCurr_version(String curr_version) {
                this.curr_version = curr_version;
            }

            public void setDevice_id(int device_id) {
                this.device_id = device_id;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHouse_id(int house_id) {
                this.house_id = house_id;
            }

            public void setHouse_name(String house_name) {
                this.house_name = house_name;
            }

            public void setIs_latest(boolean is_latest) {
                this.is_latest = is_latest;
            }

            public void setLatest_version(String latest_version) {
                this.latest_version = latest_version;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public void setOta_state(int ota_state) {
                this.ota_state = ota_state;
            }
        }

        /**
         * Same shape as ProjectListBean's PageBean but a separate type. Its four counters default
         * to 0 and are stored without any relation enforced between them.
         */
        public static class PageBean {

            private int data_count;
            private int page_count;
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
