/*
 * Holds a response carrying linkages: a result code and message, and a data part with a done flag
 * and a list of linkage entries. Each entry describes one linkage through its ids, name, reboot
 * and control values, status, sync status and scene type. Only the entry class is Serializable, so
 * single entries can go where Java serialization is needed while the wrapper and DataBean cannot.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;

public class LocalLinkageModel {

    /**
     * result_code and result_message are plain strings with no parsing here, and all three fields
     * stay null until set.
     */
    private String result_code;
    private String result_message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private boolean done;
        /**
         * Null until set. The getter returns the stored list itself, so changes made through it
         * show up in this bean.
         */
        private List<HouseLinkageListBean> house_linkage_list;

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public List<HouseLinkageListBean> getHouse_linkage_list() {
            return house_linkage_list;
        }

        public void setHouse_linkage_list(List<HouseLinkageListBean> house_linkage_list) {
            this.house_linkage_list = house_linkage_list;
        }

        /**
         * Serializable without a declared serialVersionUID, so the runtime derives one from the
         * class structure; adding or renaming fields changes it, and entries serialized before
         * then fail to read back. Every field is a primitive or a String, so nothing else needs to
         * be serializable.
         */
        public static class HouseLinkageListBean implements Serializable{

            /**
             * Primitive fields default to false or 0 and the two strings to null when never set,
             * so a 0 id may be an unset value as well as a real 0.
             */
            private boolean changed;
            private int dd_control;
            private int house_id;
            private int houselinkage_id;
            private int housetype_id;
            private int housetypelinkage_id;
            private int local_device_reboot;
            private String local_us_id;
            private String locallinkage_name;
            private int locallinkage_status;
            private int locallinkage_sync_status;
            private int project_id;
            private int scene_type;

            public boolean isChanged() {
                return changed;
            }

            public void setChanged(boolean changed) {
                this.changed = changed;
            }

            public int getDd_control() {
                return dd_control;
            }

            public void setDd_control(int dd_control) {
                this.dd_control = dd_control;
            }

            public int getHouse_id() {
                return house_id;
            }

            public void setHouse_id(int house_id) {
                this.house_id = house_id;
            }

            public int getHouselinkage_id() {
                return houselinkage_id;
            }

            public void setHouselinkage_id(int houselinkage_id) {
                this.houselinkage_id = houselinkage_id;
            }

            public int getHousetype_id() {
                return housetype_id;
            }

            public void setHousetype_id(int housetype_id) {
                this.housetype_id = housetype_id;
            }

            public int getHousetypelinkage_id() {
                return housetypelinkage_id;
            }

            public void setHousetypelinkage_id(int housetypelinkage_id) {
                this.housetypelinkage_id = housetypelinkage_id;
            }

            public int getLocal_device_reboot() {
                return local_device_reboot;
            }

            public void setLocal_device_reboot(int local_device_reboot) {
                this.local_device_reboot = local_device_reboot;
            }

            public String getLocal_us_id() {
                return local_us_id;
            }

            public void setLocal_us_id(String local_us_id) {
                this.local_us_id = local_us_id;
            }

            public String getLocallinkage_name() {
                return locallinkage_name;
            }

            public void setLocallinkage_name(String locallinkage_name) {
                this.locallinkage_name = locallinkage_name;
            }

            public int getLocallinkage_status() {
                return locallinkage_status;
            }

            public void setLocallinkage_status(int locallinkage_status) {
                this.locallinkage_status = locallinkage_status;
            }

            public int getLocallinkage_sync_status() {
                return locallinkage_sync_status;
            }

            public void setLocallinkage_sync_status(int locallinkage_sync_status) {
                this.locallinkage_sync_status = locallinkage_sync_status;
            }

            public int getProject_id() {
                return project_id;
            }

            public void setProject_id(int project_id) {
                this.project_id = project_id;
            }

            public int getScene_type() {
                return scene_type;
            }

            public void setScene_type(int scene_type) {
                this.scene_type = scene_type;
            }
        }
    }
}
