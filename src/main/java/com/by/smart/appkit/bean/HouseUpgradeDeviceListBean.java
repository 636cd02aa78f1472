/*
 * Holds a response of a result code, a result message and a DataBean whose only content is a list
 * of devices, each described by version strings, identity fields and status flags. Callers reach a
 * device through getData, then getDevice_list, then an element, and each step can yield null
 * because no field has an initial value. Setters store the references they are given, so a list
 * passed to setDevice_list stays shared with the caller rather than copied.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class HouseUpgradeDeviceListBean {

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
         * Null until set, and a list that was set may still be empty, so check both before
         * iterating.
         */
        private List<DeviceListBean> device_list;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public static class DeviceListBean {

            private String curr_version;
            private int device_id;
            private String device_name;
            /**
             * The boolean getters are named isIs_gateway and isIs_latest, the prefix plus the full
             * field name, so bean-style property lookup sees properties called is_gateway and
             * is_latest.
             */
            private boolean is_gateway;
            /**
             * is_latest is stored alongside curr_version and latest_version and is not computed
             * from them, so it can disagree with a comparison of the two strings.
             */
            private boolean is_latest;
            private String latest_version;
            private String mac_addr;
            private String model;
            private boolean online;
            /**
             * ota_state is a plain int with no constants defined here, and an unset value reads as
             * 0.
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

            public String getLatest_version() {
                return latest_version;
            }

            public String getMac_addr() {
                return mac_addr;
            }

            public String getModel() {
                return model;
            }

            public int getOta_state() {
                return ota_state;
            }

            public boolean isIs_gateway() {
                return is_gateway;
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

            public void setIs_gateway(boolean is_gateway) {
                this.is_gateway = is_gateway;
            }

            public void setIs_latest(boolean is_latest) {
                this.is_latest = is_latest;
            }

            public void setLatest_version(String latest_version) {
                this.latest_version = latest_version;
            }

            public void setMac_addr(String mac_addr) {
                this.mac_addr = mac_addr;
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
    }
}
