/*
 * Gson target for the result_code, result_message and data envelope, with field names matching the
 * JSON keys. CommonCallback parses it as a raw type, so data holds whatever Gson builds without a
 * type argument.
 */
package com.by.smart.appkit.okhttp.response;

public class HttpStrResult<T> {
    private String result_code;
    private String result_message;
    private T data;

    public T getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }
}
