/*
 * Holds a reply of result code, message and a data object wrapping a list of device entries. Each
 * entry carries seven strings, a long timestamp, an int cloud_id and a boolean online. All levels
 * are plain getters and setters with no checks, so reading an entry goes through getData and
 * getMiiot_device_list, either of which is null if its setter was never called.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class MiiotDeviceBean {


    private String result_code;
    private String result_message;
    private DataBean data;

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
         * Held and returned as the same list reference; it is null rather than empty until set.
         */
        private List<MiiotDeviceListBean> miiot_device_list;

        public List<MiiotDeviceListBean> getMiiot_device_list() {
            return miiot_device_list;
        }

        public void setMiiot_device_list(List<MiiotDeviceListBean> miiot_device_list) {
            this.miiot_device_list = miiot_device_list;
        }

        /**
         * Unlike the entry type of MiiotDeviceAllBean, online here is a boolean read through
         * isOnline, and this entry adds rid, real_did, category, type, cloud_id and
         * last_update_timestamp.
         */
        public static class MiiotDeviceListBean {

            private String did;
            private String rid;
            private String name;
            private String real_did;
            private String category;
            private String type;
            private String model;

            /**
             * A long, so it can hold values above the int limit of 2147483647; it reads 0 when
             * unset.
             */
            private long last_update_timestamp;
            private int cloud_id;
            /**
             * The boolean getter uses the is prefix, so this is read with isOnline; it is false
             * when unset.
             */
            private boolean online;

            public String getCategory() {
                return category;
            }

            public int getCloud_id() {
                return cloud_id;
            }

            public String getDid() {
                return did;
            }

            public long getLast_update_timestamp() {
                return last_update_timestamp;
            }

            public String getModel() {
                return model;
            }

            public String getName() {
                return name;
            }

            public String getReal_did() {
                return real_did;
            }

            public String getRid() {
                return rid;
            }

            public String getType() {
                return type;
            }

            public boolean isOnline() {
                return online;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setCloud_id(int cloud_id) {
                this.cloud_id = cloud_id;
            }

            public void setDid(String did) {
                this.did = did;
            }

            public void setLast_update_timestamp(long last_update_timestamp) {
                this.last_update_timestamp = last_update_timestamp;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public void setReal_did(String real_did) {
                this.real_did = real_did;
            }

            public void setRid(String rid) {
                this.rid = rid;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

    }
}
