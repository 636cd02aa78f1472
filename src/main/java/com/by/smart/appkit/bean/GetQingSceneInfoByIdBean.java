/*
 * Models a response whose data is a single object rather than a list: one scene id and one
 * housetype id, together with that scene's ActionListBean and LaunchBean lists. Accessors are
 * plain field reads and writes, so data stays null when nothing was set, and callers must check it
 * before reading through it.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * 查询情景信息接口对象
 */

public class GetQingSceneInfoByIdBean {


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
         * Both int ids default to 0 when unset, which callers cannot distinguish from a real 0.
         */
        private int housetype_id;
        private int ql_scene_id;
        /**
         * Both lists are held by reference and stay null, not empty, when never set.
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

        public int getQl_scene_id() {
            return ql_scene_id;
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

        public void setQl_scene_id(int ql_scene_id) {
            this.ql_scene_id = ql_scene_id;
        }

    }
}
