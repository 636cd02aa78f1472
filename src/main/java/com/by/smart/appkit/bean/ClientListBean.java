/*
 * Carries a client list reply: two status strings and a data list of entries, each an int
 * client_id with its client_name. It has no logic; setters store and getters return.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class ClientListBean {

    /**
     * The getter gives back this same list, not a copy; it is null while never set.
     */
    private List<DataBean> data;
    private String result_code;
    private String result_message;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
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
         * Primitive int: 0 when unset.
         */
        private int client_id;
        private String client_name;

        public int getClient_id() {
            return client_id;
        }

        public void setClient_id(int client_id) {
            this.client_id = client_id;
        }

        public String getClient_name() {
            return client_name;
        }

        public void setClient_name(String client_name) {
            this.client_name = client_name;
        }
    }
}
