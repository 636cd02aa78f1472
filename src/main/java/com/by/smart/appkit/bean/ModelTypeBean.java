/*
 * Holds a reply of result code, message and a data object wrapping a list of device type entries.
 * Each entry is a flat record of fifteen fields. Seven are integers: id, type_id, mix, is_linkage,
 * delete_flag, is_gateway and connect_protocol_class. The other eight are strings: full_name,
 * icon_path, model, create_time, update_time, type_version, type_def and tiny_name. All levels are
 * plain getters and setters, so any meaning of the flag values or time formats comes from the code
 * that fills and reads them, not from here.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class ModelTypeBean {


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
         * Null until setDevice_type_list is called; the getter returns that same list, so changes
         * made through it alter this object.
         */
        private List<DeviceTypeListBean> device_type_list;


        public void setDevice_type_list(List<DeviceTypeListBean> device_type_list) {
            this.device_type_list = device_type_list;
        }
        public List<DeviceTypeListBean> getDevice_type_list() {
            return device_type_list;
        }

        /**
         * Static nested, so entries can be created without an outer DataBean.
         */
        public static class DeviceTypeListBean {

            private int id;
            private int type_id;
            private int mix;
            private String full_name;
            private String icon_path;
            private String model;
            /**
             * Times are plain strings with no parsing, so any format the setter receives is
             * returned unchanged, and sorting by these fields would be text ordering, not time
             * ordering.
             */
            private String create_time;
            private String update_time;
            private String type_version;
            private String type_def;
            /**
             * These is_ and flag fields are ints rather than booleans; an unset one reads 0, and
             * any integer can be stored because nothing limits them to 0 and 1.
             */
            private int is_linkage;
            private String tiny_name;
            /**
             * Stored like any other field; no filtering happens here, so an entry stays in the
             * list whatever its value.
             */
            private int delete_flag;
            private int is_gateway;
            /**
             * Like the other ints, it reads 0 when unset, so a caller cannot tell an absent value
             * from a real 0.
             */
            private int connect_protocol_class;

            public int getConnect_protocol_class() {
                return connect_protocol_class;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getDelete_flag() {
                return delete_flag;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getIcon_path() {
                return icon_path;
            }

            public int getId() {
                return id;
            }

            public int getIs_gateway() {
                return is_gateway;
            }

            public int getIs_linkage() {
                return is_linkage;
            }

            public int getMix() {
                return mix;
            }

            public String getModel() {
                return model;
            }

            public String getTiny_name() {
                return tiny_name;
            }

            public String getType_def() {
                return type_def;
            }

            public int getType_id() {
                return type_id;
            }

            public String getType_version() {
                return type_version;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setConnect_protocol_class(int connect_protocol_class) {
                this.connect_protocol_class = connect_protocol_class;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setDelete_flag(int delete_flag) {
                this.delete_flag = delete_flag;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setIcon_path(String icon_path) {
                this.icon_path = icon_path;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_gateway(int is_gateway) {
                this.is_gateway = is_gateway;
            }

            public void setIs_linkage(int is_linkage) {
                this.is_linkage = is_linkage;
            }

            public void setMix(int mix) {
                this.mix = mix;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setTiny_name(String tiny_name) {
                this.tiny_name = tiny_name;
            }

            public void setType_def(String type_def) {
                this.type_def = type_def;
            }

            public void setType_id(int type_id) {
                this.type_id = type_id;
            }

            public void setType_version(String type_version) {
                this.type_version = type_version;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }
        }
    }



}
