/*
 * Holds a reply of result code, result message and a single data object whose only content is a
 * MAC address string, all through plain getters and setters with no validation.
 */
package com.by.smart.appkit.bean;

public class MeshDeviceMacBean {


    private String result_code;
    private String result_message;
    /**
     * A single object rather than a list; it is null until setData is called, so
     * getData().getMac_addr() throws NullPointerException on a reply never filled.
     */
    private DataBean data;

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

        private String mac_addr;

        public String getMac_addr() {
            return mac_addr;
        }

        public void setMac_addr(String mac_addr) {
            this.mac_addr = mac_addr;
        }
    }
}
