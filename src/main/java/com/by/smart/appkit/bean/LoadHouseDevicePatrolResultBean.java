/*
 * Holds a patrol result for a house's devices as plain mutable fields. The outer object pairs a
 * result code and message with a DataBean, which holds an int status and a list of per-device
 * entries. Nothing here parses, checks or computes anything; callers fill the fields through the
 * setters and read them back through the getters, in any order. Unset String and List fields read
 * back as null and unset int fields as 0, so a reader cannot tell a 0 that was set from a field
 * that was never set.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class LoadHouseDevicePatrolResultBean {

    /**
     * Null until setData is called, so a chained read such as getData().getXj_status() needs a
     * null check first.
     */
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

    /**
     * Static nested, so it can be created on its own with new
     * LoadHouseDevicePatrolResultBean.DataBean(), without an outer instance.
     */
    public static class DataBean {

        private int xj_status;
        private List<DeviceXjResultBean> device_xj_result;

        public int getXj_status() {
            return xj_status;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through it
         * changes this bean; it is null if never set.
         */
        public List<DeviceXjResultBean> getDevice_xj_result() {
            return device_xj_result;
        }

        public void setXj_status(int xj_status) {
            this.xj_status = xj_status;
        }

        public void setDevice_xj_result(List<DeviceXjResultBean> device_xj_result) {
            this.device_xj_result = device_xj_result;
        }

        /**
         * One entry per device; its numeric ids are ints that read 0 when absent, while names and
         * string ids read null.
         */
        public static class DeviceXjResultBean {

            private String device_name;
            private String real_id;
            private String gateway_did;
            private int gateway_device_id;
            private int house_device_id;
            private int housetype_device_id;
            private String gateway_real_id;
            /**
             * check_status is a bare int with no range check; setCheck_status stores any value,
             * negatives included.
             */
            private int check_status;
            private String room_name;

            public String getDevice_name() {
                return device_name;
            }

            public String getReal_id() {
                return real_id;
            }

            public String getGateway_did() {
                return gateway_did;
            }

            public int getGateway_device_id() {
                return gateway_device_id;
            }

            public int getHouse_device_id() {
                return house_device_id;
            }

            public int getHousetype_device_id() {
                return housetype_device_id;
            }

            public String getGateway_real_id() {
                return gateway_real_id;
            }

            public int getCheck_status() {
                return check_status;
            }

            public String getRoom_name() {
                return room_name;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setReal_id(String real_id) {
                this.real_id = real_id;
            }

            public void setGateway_did(String gateway_did) {
                this.gateway_did = gateway_did;
            }

            public void setGateway_device_id(int gateway_device_id) {
                this.gateway_device_id = gateway_device_id;
            }

            public void setHouse_device_id(int house_device_id) {
                this.house_device_id = house_device_id;
            }

            public void setHousetype_device_id(int housetype_device_id) {
                this.housetype_device_id = housetype_device_id;
            }

            public void setGateway_real_id(String gateway_real_id) {
                this.gateway_real_id = gateway_real_id;
            }

            public void setCheck_status(int check_status) {
                this.check_status = check_status;
            }

            public void setRoom_name(String room_name) {
                this.room_name = room_name;
            }
        }
    }
}
