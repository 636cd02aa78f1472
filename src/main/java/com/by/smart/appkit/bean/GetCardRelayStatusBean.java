/*
 * Models a response about a relay: the data block holds whether the relay is on, a door name,
 * project and house ids, and a nested device record with its own ids and a boolean current value.
 * The outer and nested blocks each keep separate house_id and project_id fields, and nothing here
 * ties the two pairs together.
 */
package com.by.smart.appkit.bean;

public class GetCardRelayStatusBean {

    private String result_message;
    private DataBean data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public static class DataBean {

        /**
         * A primitive boolean, so an absent value reads as false, the same as off.
         */
        private boolean relay_on;
        private CsDeviceInfoBean cs_device_info;
        private String door_name;
        /**
         * These ids are separate from the same-named ids in CsDeviceInfoBean; setting one pair
         * leaves the other unchanged.
         */
        private int project_id;
        private int house_id;

        public boolean isRelay_on() {
            return relay_on;
        }

        public void setRelay_on(boolean relay_on) {
            this.relay_on = relay_on;
        }

        public CsDeviceInfoBean getCs_device_info() {
            return cs_device_info;
        }

        public void setCs_device_info(CsDeviceInfoBean cs_device_info) {
            this.cs_device_info = cs_device_info;
        }

        public String getDoor_name() {
            return door_name;
        }

        public void setDoor_name(String door_name) {
            this.door_name = door_name;
        }

        public int getProject_id() {
            return project_id;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public int getHouse_id() {
            return house_id;
        }

        public void setHouse_id(int house_id) {
            this.house_id = house_id;
        }

        /**
         * Names one device property by device and property id together with its current boolean
         * value.
         */
        public static class CsDeviceInfoBean {

            private int house_id;
            /**
             * All ids here are ints that read as 0 when absent, so 0 cannot be told apart from a
             * missing id.
             */
            private int device_id;
            private int project_id;
            /**
             * Here the current value is a boolean, whereas DeviceCommonPropBean holds its
             * curr_value as Object; a non-boolean value cannot be held in this field.
             */
            private boolean curr_value;
            private int prop_id;

            public int getHouse_id() {
                return house_id;
            }

            public void setHouse_id(int house_id) {
                this.house_id = house_id;
            }

            public int getDevice_id() {
                return device_id;
            }

            public void setDevice_id(int device_id) {
                this.device_id = device_id;
            }

            public int getProject_id() {
                return project_id;
            }

            public void setProject_id(int project_id) {
                this.project_id = project_id;
            }

            public boolean isCurr_value() {
                return curr_value;
            }

            public void setCurr_value(boolean curr_value) {
                this.curr_value = curr_value;
            }

            public int getProp_id() {
                return prop_id;
            }

            public void setProp_id(int prop_id) {
                this.prop_id = prop_id;
            }
        }
    }
}
