/*
 * Holds a reply with a result code, a message and a data object that wraps a list of device
 * entries, each with did, parentId, name, model and an integer online field. All levels are plain
 * getters and setters. Callers reach an entry through getData, then getMiiot_device_list, then the
 * list itself, and either of the first two can be null if never set.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class MiiotDeviceAllBean {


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
         * Returned as the same reference it was set with, so changes made through the getter
         * affect this object.
         */
        private List<MiiotDeviceListBean> miiot_device_list;

        public List<MiiotDeviceListBean> getMiiot_device_list() {
            return miiot_device_list;
        }

        public void setMiiot_device_list(List<MiiotDeviceListBean> miiot_device_list) {
            this.miiot_device_list = miiot_device_list;
        }

        /**
         * Shares its name with the entry type in MiiotDeviceBean but is a different nested type:
         * here online is an int and there is no rid, real_did or timestamp field, so the two
         * cannot be swapped.
         */
        public static class MiiotDeviceListBean {
            private String did;
            private String parentId;
            private String name;
            private String model;
            /**
             * An int, not a boolean; it reads 0 when unset, and this class gives no meaning to any
             * value.
             */
            private int online;

            public String getDid() {
                return did;
            }

            public String getModel() {
                return model;
            }

            public String getName() {
                return name;
            }

            public String getParentId() {
                return parentId;
            }

            public int getOnline() {
                return online;
            }

            public void setDid(String did) {
                this.did = did;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOnline(int online) {
                this.online = online;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

        }
    }
}
