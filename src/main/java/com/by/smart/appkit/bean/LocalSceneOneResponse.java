/*
 * Holds a single-scene response: a result code and message, and a data part whose only value is
 * the scene's status int, which reads 0 when never set.
 */
package com.by.smart.appkit.bean;

public class LocalSceneOneResponse {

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

    public static class DataBean {

        private int localscene_status;

        public int getLocalscene_status() {
            return localscene_status;
        }

        public void setLocalscene_status(int localscene_status) {
            this.localscene_status = localscene_status;
        }
    }
}
