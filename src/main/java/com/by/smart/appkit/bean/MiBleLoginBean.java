/*
 * Groups four strings, did, token, model and mac, in one object with plain getters and setters;
 * every field starts as null, and nothing is checked or derived.
 */
package com.by.smart.appkit.bean;

public class MiBleLoginBean {


    private String did;
    private String token;
    private String model;
    private String mac;

    public String getDid() {
        return did;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getToken() {
        return token;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
