/*
 * Models a response with a text result code and message and a data block holding a bind key and
 * its index.
 */
package com.by.smart.appkit.bean;

public class GetBindKeyBean {

    private String result_message;
    private DataBean data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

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

    public static class DataBean {

        /**
         * A long, so index values past the int range fit without wrapping; it reads as 0 when
         * absent.
         */
        private long bindKeyIndex;
        /**
         * Unlike the snake_case fields elsewhere, these two names are camelCase, so any name-based
         * mapping must match them as written.
         */
        private String bindKey;

        public long getBindKeyIndex() {
            return bindKeyIndex;
        }

        public void setBindKeyIndex(long bindKeyIndex) {
            this.bindKeyIndex = bindKeyIndex;
        }

        public String getBindKey() {
            return bindKey;
        }

        public void setBindKey(String bindKey) {
            this.bindKey = bindKey;
        }
    }
}
