// Stand-in for MiioLocalErrorCode of Xiaomi's miIO LAN library (not served): the result codes that
// MiioLocalRpcResult (in the first commit) and the MiioLocalAPI stand-in put in their JSON.
package com.xiaomi.miio;

public enum MiioLocalErrorCode {
    SUCCESS(0, "ok"),
    TIMEOUT(-1, "device did not answer"),
    DEVICE_EXCEPTION(-2, "device error");

    private final int code;
    private final String message;

    MiioLocalErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
