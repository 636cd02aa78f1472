/*
 * Wraps one device's details in the result_code/result_message/data envelope: an int
 * house_device_id, a MAC address string and a version string, stored and returned unchanged.
 */
package com.by.smart.appkit.bean;

public class QingDeviceInfoBean {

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
         * Defaults to 0, so a DataBean built without setHouse_device_id reports id 0.
         */
        private int house_device_id;
        /**
         * Stored as given with no format or case normalisation, so String.equals against another
         * address is exact and case-sensitive.
         */
        private String mac_addr;
        private String version;

        public int getHouse_device_id() {
            return house_device_id;
        }

        public String getMac_addr() {
            return mac_addr;
        }

        public String getVersion() {
            return version;
        }

        public void setHouse_device_id(int house_device_id) {
            this.house_device_id = house_device_id;
        }

        public void setMac_addr(String mac_addr) {
            this.mac_addr = mac_addr;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
