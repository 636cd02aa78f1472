/*
 * Holds a response made of an integer code, a message, and the model, did and mac strings, through
 * plain getters and setters.
 */
package com.by.smart.appkit.bean;

public class MiIoConfigRouterResponseBean {

    /**
     * Primitive int, so a response whose code was never set reads 0 and cannot be told apart from
     * one set to 0.
     */
    private int code;
    private String message;
    private String model;
    private String did;
    private String mac;

    public int getCode() {
        return code;
    }

    public String getDid() {
        return did;
    }

    public String getMac() {
        return mac;
    }

    public String getMessage() {
        return message;
    }

    public String getModel() {
        return model;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
