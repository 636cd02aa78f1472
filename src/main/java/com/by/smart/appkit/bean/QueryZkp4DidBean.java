/*
 * Holds a result whose DataBean carries only the zkp_did string beside the result code and
 * message.
 */
package com.by.smart.appkit.bean;

public class QueryZkp4DidBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        /**
         * Null until set, and data itself may be null, so reading it needs two null checks.
         */
        private String zkp_did;

        public String getZkp_did() {
            return zkp_did;
        }

        public void setZkp_did(String zkp_did) {
            this.zkp_did = zkp_did;
        }
    }
}
