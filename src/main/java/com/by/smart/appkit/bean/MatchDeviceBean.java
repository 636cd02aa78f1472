/*
 * Holds a reply made of a result code, a result message and a list of device entries. Each entry
 * is a flat set of string identifiers, a name, a status, a MAC address and one integer field.
 * Every member is a plain field with a getter and setter, and no constructor is declared, so
 * instances come from the implicit no-argument constructor and are filled through the setters.
 * Nothing checks, converts or derives any value.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class MatchDeviceBean {


    private String result_code;
    private String result_message;
    /**
     * Stored as the reference passed to setData, and getData returns that same reference, so
     * changes a caller makes to the returned list show up in this object; it is null, not empty,
     * until set.
     */
    private List<DataBean> data;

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

    /**
     * One entry of the data list; being a static nested class, it can be created without an outer
     * MatchDeviceBean instance.
     */
    public static class DataBean {

        private String house_type_device_id;
        private String did;
        private String device_name;
        private String type_def;
        /**
         * Kept as text with no parsing, so whatever string is set is returned unchanged.
         */
        private String status;
        /**
         * The only primitive in an entry: if never set it reads 0 rather than null, so a caller
         * cannot tell an absent value from a real zero.
         */
        private int group_num_sync_status;
        /**
         * Separate from house_type_device_id with its own setter; setting one never changes the
         * other.
         */
        private String housedevice_id;
        private String real_id;
        private String mac_addr;

        public String getDevice_name() {
            return device_name;
        }

        public String getDid() {
            return did;
        }

        public int getGroup_num_sync_status() {
            return group_num_sync_status;
        }

        public String getHouse_type_device_id() {
            return house_type_device_id;
        }

        public String getHousedevice_id() {
            return housedevice_id;
        }

        public String getMac_addr() {
            return mac_addr;
        }

        public String getReal_id() {
            return real_id;
        }

        public String getStatus() {
            return status;
        }

        public String getType_def() {
            return type_def;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setGroup_num_sync_status(int group_num_sync_status) {
            this.group_num_sync_status = group_num_sync_status;
        }

        public void setHouse_type_device_id(String house_type_device_id) {
            this.house_type_device_id = house_type_device_id;
        }

        public void setHousedevice_id(String housedevice_id) {
            this.housedevice_id = housedevice_id;
        }

        public void setMac_addr(String mac_addr) {
            this.mac_addr = mac_addr;
        }

        public void setReal_id(String real_id) {
            this.real_id = real_id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType_def(String type_def) {
            this.type_def = type_def;
        }
    }
}
