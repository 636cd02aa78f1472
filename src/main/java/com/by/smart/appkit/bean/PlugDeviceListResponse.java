/*
 * Wraps a list of plug devices in the same result_code/result_message/data envelope as the other
 * beans here. Each entry pairs a device name with an int house_type_device_id. The list and its
 * entries are passed through without copying.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class PlugDeviceListResponse {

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
         * Null until set, not an empty list. getPlug_device_list returns this same reference, so
         * adding to or removing from the returned list changes the bean.
         */
        private List<PlugDeviceListBean> plug_device_list;

        public List<PlugDeviceListBean> getPlug_device_list() {
            return plug_device_list;
        }

        public void setPlug_device_list(List<PlugDeviceListBean> plug_device_list) {
            this.plug_device_list = plug_device_list;
        }

        public static class PlugDeviceListBean {

            private String device_name;
            /**
             * Defaults to 0 when unset, so an entry built without setHouse_type_device_id reports
             * 0.
             */
            private int house_type_device_id;

            public String getDevice_name() {
                return device_name;
            }

            public int getHouse_type_device_id() {
                return house_type_device_id;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHouse_type_device_id(int house_type_device_id) {
                this.house_type_device_id = house_type_device_id;
            }
        }
    }
}
