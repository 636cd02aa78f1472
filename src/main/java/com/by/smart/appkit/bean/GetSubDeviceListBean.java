/*
 * Models a response whose data object wraps a single device_list. Each entry gives a device name,
 * a model string and two ids, house_device_id and house_type_device_id. These ids use a house_
 * prefix, unlike the housetype_device_id fields in the other beans of this package, so their names
 * are not interchangeable.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * 获取可以作为节点对象的设备数据列表
 */

public class GetSubDeviceListBean {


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
         * Held by reference and null until set; the outer data object may also be null, so both
         * levels need checking.
         */
        private List<DeviceListBean> device_list;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public static class DeviceListBean {
            private String device_name;
            /**
             * The two int ids are independent of each other, and each defaults to 0 when unset.
             */
            private int house_device_id;
            private int house_type_device_id;
            /**
             * Kept as the raw string given; nothing here parses or checks it.
             */
            private String model;

            public String getDevice_name() {
                return device_name;
            }

            public int getHouse_device_id() {
                return house_device_id;
            }

            public int getHouse_type_device_id() {
                return house_type_device_id;
            }

            public String getModel() {
                return model;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHouse_device_id(int house_device_id) {
                this.house_device_id = house_device_id;
            }

            public void setHouse_type_device_id(int house_type_device_id) {
                this.house_type_device_id = house_type_device_id;
            }

            public void setModel(String model) {
                this.model = model;
            }
        }
    }
}
