/*
 * Holds a result envelope whose DataBean carries a single did string and device_list, a list of
 * plain strings rather than objects. Both are stored exactly as set, with no deduplication, so the
 * list may contain repeated strings, and it stays null until setDevice_list is called.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class StartRcuJoinBean {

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
        private String did;
        private List<String> device_list;

        public List<String> getDevice_list() {
            return device_list;
        }

        public String getDid() {
            return did;
        }

        public void setDevice_list(List<String> device_list) {
            this.device_list = device_list;
        }

        public void setDid(String did) {
            this.did = did;
        }
    }
}
