/*
 * Holds just the two status strings of a reply, with no data part, as plain get and set pairs that
 * store and return the values unchanged.
 */
package com.by.smart.appkit.bean;

/**
 * Reply of the SMS code request; only result_message is read.
 */
public class CheckCodeBean {

    private String result_code;
    private String result_message;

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
