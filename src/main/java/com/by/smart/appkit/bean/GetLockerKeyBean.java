/*
 * Holds the reply that carries a key for a locker: a result code and message around a data block
 * with a single String, mackey. Only plain getters and setters are present, and nothing here
 * checks or transforms the key.
 */
package com.by.smart.appkit.bean;

public class GetLockerKeyBean {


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
         * mackey is kept exactly as the String it was set to and stays null until set.
         */
        private String mackey;

        public String getMackey() {
            return mackey;
        }

        public void setMackey(String mackey) {
            this.mackey = mackey;
        }
    }
}
