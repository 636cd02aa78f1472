/*
 * Holds a result envelope whose DataBean reports a device_id with succ_num and total_num counts,
 * all primitive ints that read 0 when unset.
 */
package com.by.smart.appkit.bean;

public class SyncResultLightGroupBean {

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
         * No relation between succ_num and total_num is enforced; with succ_num 4 and total_num 5
         * a caller would count 5 minus 4, that is 1, failure, and a total of 0 must be guarded
         * before dividing.
         */
        private int device_id;
        private int succ_num;
        private int total_num;

        public int getDevice_id() {
            return device_id;
        }

        public int getSucc_num() {
            return succ_num;
        }

        public int getTotal_num() {
            return total_num;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public void setSucc_num(int succ_num) {
            this.succ_num = succ_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }
    }
}
