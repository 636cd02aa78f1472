/*
 * Holds a result envelope whose DataBean carries an enable int and device_list, a list of
 * DeviceListBean entries that each give a host, a name, a udn and three int fields. Values such as
 * enable, online, selected and wakeup_en are ints, not booleans, so any integer is accepted and
 * the meaning of each value is left to the caller.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class TvListBean {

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
         * enable reads 0 when never set, so to callers an absent value and an explicit 0 look the
         * same.
         */
        private int enable;
        private List<DeviceListBean> device_list;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public int getEnable() {
            return enable;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        /**
         * Nothing here keeps selected unique across the list, so several entries may carry the
         * same value at once; host and udn are raw strings with no format check.
         */
        public static class DeviceListBean {
            private String host;
            private String name;
            private int online;
            private int selected;
            private String udn;
            private int wakeup_en;

            public String getHost() {
                return host;
            }

            public String getName() {
                return name;
            }

            public int getOnline() {
                return online;
            }

            public int getSelected() {
                return selected;
            }

            public String getUdn() {
                return udn;
            }

            public int getWakeup_en() {
                return wakeup_en;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOnline(int online) {
                this.online = online;
            }

            public void setSelected(int selected) {
                this.selected = selected;
            }

            public void setUdn(String udn) {
                this.udn = udn;
            }

            public void setWakeup_en(int wakeup_en) {
                this.wakeup_en = wakeup_en;
            }
        }
    }
}
