/*
 * Models a response made of a status code, a status message and a list of DataBean devices. Each
 * device carries identifier numbers, two name strings, an icon path, a key count and its own list
 * of ActionListBean entries. Every accessor is a plain field read or write with no checks, so the
 * objects form a tree: the outer object holds the device list, and each device holds its action
 * list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetQingActionDeviceList {

    /**
     * Setters store the list reference as given and getters return that same reference, so a
     * caller that edits the returned list also changes this object.
     */
    private List<DataBean> data;
    /**
     * Kept as the raw string received; nothing in this class interprets or checks it.
     */
    private String result_code;
    private String result_message;

    public List<DataBean> getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {
        private List<ActionListBean> action_list;
        private String device_name;
        private int devicetype_id;
        private String full_name;
        private int housetype_device_id;
        private int housetype_id;
        private String icon_path;
        /**
         * Stays 0 when never set, like every int field here, so a zero cannot be told apart from a
         * missing value. Nothing ties it to the size of action_list.
         */
        private int key_total_num;

        public List<ActionListBean> getAction_list() {
            return action_list;
        }

        public String getDevice_name() {
            return device_name;
        }

        public int getDevicetype_id() {
            return devicetype_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public int getHousetype_device_id() {
            return housetype_device_id;
        }

        public int getHousetype_id() {
            return housetype_id;
        }

        public String getIcon_path() {
            return icon_path;
        }

        public int getKey_total_num() {
            return key_total_num;
        }

        public void setAction_list(List<ActionListBean> action_list) {
            this.action_list = action_list;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setDevicetype_id(int devicetype_id) {
            this.devicetype_id = devicetype_id;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public void setHousetype_device_id(int housetype_device_id) {
            this.housetype_device_id = housetype_device_id;
        }

        public void setHousetype_id(int housetype_id) {
            this.housetype_id = housetype_id;
        }

        public void setIcon_path(String icon_path) {
            this.icon_path = icon_path;
        }

        public void setKey_total_num(int key_total_num) {
            this.key_total_num = key_total_num;
        }
    }
}
