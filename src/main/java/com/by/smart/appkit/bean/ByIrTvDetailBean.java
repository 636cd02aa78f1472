/*
 * Holds the status strings and a list of entries, each a text action paired with a numeric aiid.
 * No lookup between the two is done here, so finding an action's aiid means walking the list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the IR TV detail: data is a list of actions, each with its aiid.
 */
public class ByIrTvDetailBean {

    /**
     * getData returns this same list object; it is null until set.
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

        private String action;
        /**
         * An int, so an entry without an aiid reads as 0.
         */
        private int aiid;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getAiid() {
            return aiid;
        }

        public void setAiid(int aiid) {
            this.aiid = aiid;
        }
    }
}
