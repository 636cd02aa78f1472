/*
 * Holds a result whose DataBean carries a single int house_device_id beside the outer result code
 * and message.
 */
package com.by.smart.appkit.bean;

public class QingSaveDeviceBean {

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
         * Primitive int, so it reads as 0 until set, and callers cannot tell a missing id from an
         * id of 0.
         */
        private int house_device_id;

        public int getHouse_device_id() {
            return house_device_id;
        }

        public void setHouse_device_id(int house_device_id) {
            this.house_device_id = house_device_id;
        }
    }
}
