/*
 * Holds the status strings and a data object with a kfid and the key list text. The bean never
 * splits that text.
 */
package com.by.smart.appkit.bean;

/**
 * Reply of the IR key list: data.key_list is one comma-separated string of key names.
 */
public class ByRemoteKeyListBean {

    /**
     * Null until set; check it before reading kfid or key_list.
     */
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
         * Null when never set, like key_list.
         */
        private String kfid;
        /**
         * One string for all keys: a value such as "power,mute" gives two names once split on
         * commas.
         */
        private String key_list;

        public String getKfid() {
            return kfid;
        }

        public void setKfid(String kfid) {
            this.kfid = kfid;
        }

        public String getKey_list() {
            return key_list;
        }

        public void setKey_list(String key_list) {
            this.key_list = key_list;
        }
    }
}
