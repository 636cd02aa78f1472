package com.by.smart.appkit.bean;

/**
 * Reply of bltapplydid: data is the did the backend gave the BLE device.
 */
public class MiApplyDidBean {

    private String data;
    private String result_code;
    private String result_message;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }
}
