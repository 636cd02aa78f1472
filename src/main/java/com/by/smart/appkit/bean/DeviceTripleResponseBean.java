package com.by.smart.appkit.bean;

/**
 * Reply the 4-inch speaker sends for the triple data or Wi-Fi data it was given; code 0 is success.
 */
public class DeviceTripleResponseBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
