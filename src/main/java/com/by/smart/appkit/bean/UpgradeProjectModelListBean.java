/*
 * Holds a result envelope whose DataBean has wifi_device_list, a list of WifiDeviceListBean
 * entries, each made of four strings: full_name, id, model and type_def. Every value is kept as a
 * string, so even id gets no numeric parsing, and any field left unset reads null.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class UpgradeProjectModelListBean {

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
         * The list reference is stored and returned as is, so a caller that sorts or filters the
         * returned list changes what every other holder of this DataBean sees.
         */
        private List<WifiDeviceListBean> wifi_device_list;

        public List<WifiDeviceListBean> getWifi_device_list() {
            return wifi_device_list;
        }

        public void setWifi_device_list(List<WifiDeviceListBean> wifi_device_list) {
            this.wifi_device_list = wifi_device_list;
        }

        /**
         * No equals or hashCode is declared, so two entries with the same id are still distinct
         * objects as keys in sets and maps.
         */
        public static class WifiDeviceListBean {
            private String full_name;
            private String id;
            private String model;
            private String type_def;

            public String getFull_name() {
                return full_name;
            }

            public String getId() {
                return id;
            }

            public String getModel() {
                return model;
            }

            public String getType_def() {
                return type_def;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setType_def(String type_def) {
                this.type_def = type_def;
            }
        }
    }
}
