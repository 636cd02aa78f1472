/*
 * Holds the response to creating one local linkage: a result code and message, plus a data part
 * with the linkage's status and sync status.
 */
package com.by.smart.appkit.bean;

public class LocalLinkageOneCreate {

    private String result_code;
    private String result_message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both fields are ints that cannot be null, so a value that was never set reads as 0.
     */
    public static class DataBean {

        private int locallinkage_status;
        private int locallinkage_sync_status;

        public int getLocallinkage_status() {
            return locallinkage_status;
        }

        public void setLocallinkage_status(int locallinkage_status) {
            this.locallinkage_status = locallinkage_status;
        }

        public int getLocallinkage_sync_status() {
            return locallinkage_sync_status;
        }

        public void setLocallinkage_sync_status(int locallinkage_sync_status) {
            this.locallinkage_sync_status = locallinkage_sync_status;
        }
    }
}
