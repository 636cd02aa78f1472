/*
 * Checked exception carrying a numeric error code and a message; CommonCallback builds it for
 * transport failures, with codes from the nested ERROR constants.
 */
package com.by.smart.appkit.okhttp.exception;

public class OkHttpException extends Exception {

    private static final long serialVersionUID = 1L;
    private int eCode;
    /**
     * Kept apart from Exception's own message, which stays null, so callers read it through getMsg
     * rather than getMessage.
     */
    private String eMsg;

    public OkHttpException(int code, String msg) {
        this.eCode = code;
        this.eMsg = msg;
    }

    public int getCode() {
        return eCode;
    }

    public String getMsg() {
        return eMsg;
    }

    public class ERROR {
        public static final int UNKNOWN = 1000;
        public static final int PARSE_ERROR = 1001;
        public static final int NETWORK_ERROR = 1002;
        public static final int HTTP_ERROR = 1003;
        public static final int SSL_ERROR = 1005;
        public static final int SERVER_ERROR = 1006;
        public static final int TIME_ERROR = 1007;

        public static final int AUTH_ERROR = -1;
    }

}
