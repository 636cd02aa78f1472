package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the 7-inch screen file sync status: data.sync_result holds one entry per finished
 * step, each with a code (0 passed) and a message.
 */
public class SevenInchStatusBean {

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

        private List<SyncResultBean> sync_result;

        public List<SyncResultBean> getSync_result() {
            return sync_result;
        }

        public void setSync_result(List<SyncResultBean> sync_result) {
            this.sync_result = sync_result;
        }

        public static class SyncResultBean {

            private int code;
            private String message;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
