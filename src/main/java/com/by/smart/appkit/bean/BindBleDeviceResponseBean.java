/*
 * Stores the two status strings and a data object whose one field is kept as raw text. Each getter
 * returns just what the setter stored, with no checks.
 */
package com.by.smart.appkit.bean;

/**
 * Reply of bltbind: data.result is the bind result JSON text (see MiBindResultBean).
 */
public class BindBleDeviceResponseBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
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

    public static class DataBean {

        /**
         * A plain String rather than a parsed object, so its fields can only be read after a
         * second parse.
         */
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
