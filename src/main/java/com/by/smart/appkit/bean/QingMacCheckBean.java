/*
 * Holds a result whose DataBean carries one record: a door name, a MAC address string, a house id
 * and a house-device id, and a project id and name. All parts are plain mutable holders with no
 * validation.
 */
package com.by.smart.appkit.bean;

public class QingMacCheckBean {

    /**
     * Null until setData is called, so readers must check it before reading any field of the
     * record.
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

    public static class DataBean {

        private String door_name;
        /**
         * The ids are primitive ints, so any id never set reads as 0; mac_addr is stored as given,
         * with no format check or case normalisation.
         */
        private int house_device_id;
        private int house_id;
        private String mac_addr;
        private int project_id;
        private String project_name;

        public String getDoor_name() {
            return door_name;
        }

        public int getHouse_device_id() {
            return house_device_id;
        }

        public int getHouse_id() {
            return house_id;
        }

        public String getMac_addr() {
            return mac_addr;
        }

        public int getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public void setDoor_name(String door_name) {
            this.door_name = door_name;
        }

        public void setHouse_device_id(int house_device_id) {
            this.house_device_id = house_device_id;
        }

        public void setHouse_id(int house_id) {
            this.house_id = house_id;
        }

        public void setMac_addr(String mac_addr) {
            this.mac_addr = mac_addr;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }
    }
}
