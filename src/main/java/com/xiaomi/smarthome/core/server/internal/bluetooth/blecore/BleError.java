/*
 * Error value delivered to ResultHandler.onError: a numeric code, where -9999 is used for local
 * failures such as a null or malformed response, plus a text detail.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

public class BleError {
    //错误码
    public int code;

    public String detail;

    public BleError(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "BleError{" +
                "mCode=" + code +
                ", mDetail='" + detail + '\'' +
                '}';
    }

    /**
     * BleResponseParser calls this form with the raw response JSON when the server reports a
     * nonzero code.
     */
    public BleError(int code, String detail, String response) {
        this.code = code;
        this.detail = detail;
    }
}
