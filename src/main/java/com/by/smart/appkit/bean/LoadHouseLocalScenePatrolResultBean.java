/*
 * Holds a patrol result for a house's local scenes as plain mutable fields. The outer object pairs
 * a result code and message with a DataBean, which pairs two int values with a list of
 * LinkageXjResultBean entries. Each entry holds room and linkage names, string uids, and int ids,
 * scene numbers and status values, with no logic tying them together. Fields can be set and read
 * in any order, and nothing is validated or copied. Unset Strings and Lists read as null and unset
 * ints as 0.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class LoadHouseLocalScenePatrolResultBean {

    /**
     * Null until set, so a caller must check it before reading the status values or the list
     * through it.
     */
    private DataBean data;
    private String result_code;
    /**
     * result_message is only stored and returned; no text is built or checked here.
     */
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
         * Like have_jisu below, this is an int stored and returned as given, reading 0 when never
         * set.
         */
        private int linakge_xj_status;
        private int have_jisu;
        private List<LinkageXjResultBean> linkage_xj_result;

        public int getLinakge_xj_status() {
            return linakge_xj_status;
        }

        public int getHave_jisu() {
            return have_jisu;
        }

        /**
         * Hands back the list object held in the field; replacing the list requires
         * setLinkage_xj_result, while edits to the returned list apply here at once.
         */
        public List<LinkageXjResultBean> getLinkage_xj_result() {
            return linkage_xj_result;
        }

        public void setLinakge_xj_status(int linakge_xj_status) {
            this.linakge_xj_status = linakge_xj_status;
        }

        public void setHave_jisu(int have_jisu) {
            this.have_jisu = have_jisu;
        }

        public void setLinkage_xj_result(List<LinkageXjResultBean> linkage_xj_result) {
            this.linkage_xj_result = linkage_xj_result;
        }

        /**
         * Each entry has the same fields, in the same order, as the local-linkage result's entry,
         * but it is a distinct type, so an instance of one cannot be passed where the other is
         * expected without copying each field.
         */
        public static class LinkageXjResultBean {

            private String room_name;
            private String linkage_name;
            private String uid;
            private int scene_type;
            private String gateway_uid;
            /**
             * gateway_scene_num and house_scene_num are independent ints; nothing here checks that
             * they match or are non-negative.
             */
            private int gateway_scene_num;
            private int house_linkage_id;
            private int housetype_linkage_id;
            private int house_scene_num;
            private int linkage_status;
            private int gateway_device_id;
            private int gateway_linkage_status;
            /**
             * house_dd_control is a bare int, reading 0 when never set.
             */
            private int house_dd_control;
            /**
             * check_status holds whatever int was last set, and 0 before any set.
             */
            private int check_status;

            public String getRoom_name() {
                return room_name;
            }

            public String getLinkage_name() {
                return linkage_name;
            }

            public String getUid() {
                return uid;
            }

            public int getScene_type() {
                return scene_type;
            }

            public String getGateway_uid() {
                return gateway_uid;
            }

            public int getGateway_scene_num() {
                return gateway_scene_num;
            }

            public int getHouse_linkage_id() {
                return house_linkage_id;
            }

            public int getHousetype_linkage_id() {
                return housetype_linkage_id;
            }

            public int getHouse_scene_num() {
                return house_scene_num;
            }

            public int getLinkage_status() {
                return linkage_status;
            }

            public int getGateway_device_id() {
                return gateway_device_id;
            }

            public int getGateway_linkage_status() {
                return gateway_linkage_status;
            }

            public int getHouse_dd_control() {
                return house_dd_control;
            }

            public int getCheck_status() {
                return check_status;
            }

            public void setRoom_name(String room_name) {
                this.room_name = room_name;
            }

            public void setLinkage_name(String linkage_name) {
                this.linkage_name = linkage_name;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setScene_type(int scene_type) {
                this.scene_type = scene_type;
            }

            public void setGateway_uid(String gateway_uid) {
                this.gateway_uid = gateway_uid;
            }

            public void setGateway_scene_num(int gateway_scene_num) {
                this.gateway_scene_num = gateway_scene_num;
            }

            public void setHouse_linkage_id(int house_linkage_id) {
                this.house_linkage_id = house_linkage_id;
            }

            public void setHousetype_linkage_id(int housetype_linkage_id) {
                this.housetype_linkage_id = housetype_linkage_id;
            }

            public void setHouse_scene_num(int house_scene_num) {
                this.house_scene_num = house_scene_num;
            }

            public void setLinkage_status(int linkage_status) {
                this.linkage_status = linkage_status;
            }

            public void setGateway_device_id(int gateway_device_id) {
                this.gateway_device_id = gateway_device_id;
            }

            public void setGateway_linkage_status(int gateway_linkage_status) {
                this.gateway_linkage_status = gateway_linkage_status;
            }

            public void setHouse_dd_control(int house_dd_control) {
                this.house_dd_control = house_dd_control;
            }

            /**
             * Like every setter here, it only assigns its own field and changes no other, so
             * callers needing several values to stay consistent must set each one.
             */
            public void setCheck_status(int check_status) {
                this.check_status = check_status;
            }
        }
    }
}
