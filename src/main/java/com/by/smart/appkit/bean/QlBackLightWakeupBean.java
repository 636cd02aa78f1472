/*
 * Holds a result whose DataBean pairs a housetype_id and a scene_id with two lists, one of
 * ActionListBean (the same type QingTimeActionBean holds) and one of LaunchBean. All parts are
 * plain mutable holders.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QlBackLightWakeupBean {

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
         * housetype_id is an int and scene_id a String, so an unset housetype_id reads as 0 while
         * an unset scene_id is null and must be compared as text.
         */
        private int housetype_id;
        private String scene_id;
        /**
         * Both lists are null until set and are returned as the same reference, so edits made
         * through a getter's result are seen by every holder of this bean.
         */
        private List<ActionListBean> action_list;
        private List<LaunchBean> launch;

        public List<ActionListBean> getAction_list() {
            return action_list;
        }

        public int getHousetype_id() {
            return housetype_id;
        }

        public List<LaunchBean> getLaunch() {
            return launch;
        }

        public String getScene_id() {
            return scene_id;
        }

        public void setAction_list(List<ActionListBean> action_list) {
            this.action_list = action_list;
        }

        public void setHousetype_id(int housetype_id) {
            this.housetype_id = housetype_id;
        }

        public void setLaunch(List<LaunchBean> launch) {
            this.launch = launch;
        }

        public void setScene_id(String scene_id) {
            this.scene_id = scene_id;
        }
    }
}
