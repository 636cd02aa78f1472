/*
 * Models a response for one device, identified by housetype_device_id, holding a list of
 * SceneUsedLaunchBean entries. Each entry ties a ql_scene_id and a switch number to a by_sc_id, a
 * display name and an untyped value. Fields are plain holders. There is no separate counter field,
 * so any usage count has to come from the length of the list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * 根据户型设备id，联动设备是否在情景中使用，或者使用了多少次
 */
public class GetQlHouseTypeDeviceLaunchInfo {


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
        private int housetype_device_id;
        /**
         * Stays null, not empty, when never set; check it before taking its size.
         */
        private List<SceneUsedLaunchBean> scene_used_launch;

        public int getHousetype_device_id() {
            return housetype_device_id;
        }

        public List<SceneUsedLaunchBean> getScene_used_launch() {
            return scene_used_launch;
        }

        public void setHousetype_device_id(int housetype_device_id) {
            this.housetype_device_id = housetype_device_id;
        }

        public void setScene_used_launch(List<SceneUsedLaunchBean> scene_used_launch) {
            this.scene_used_launch = scene_used_launch;
        }

        public static class SceneUsedLaunchBean {
            /**
             * Like the other int ids here, it defaults to 0 when unset.
             */
            private int by_sc_id;
            private String by_value_name;
            private int ql_scene_id;
            private int switch_num;
            /**
             * Declared as Object, so its runtime type is whatever was stored. Callers must check
             * that type before casting the result of isValue.
             */
            private Object value;

            public int getBy_sc_id() {
                return by_sc_id;
            }

            public String getBy_value_name() {
                return by_value_name;
            }

            public int getQl_scene_id() {
                return ql_scene_id;
            }

            public int getSwitch_num() {
                return switch_num;
            }

            public Object isValue() {
                return value;
            }

            public void setBy_sc_id(int by_sc_id) {
                this.by_sc_id = by_sc_id;
            }

            public void setBy_value_name(String by_value_name) {
                this.by_value_name = by_value_name;
            }

            public void setQl_scene_id(int ql_scene_id) {
                this.ql_scene_id = ql_scene_id;
            }

            public void setSwitch_num(int switch_num) {
                this.switch_num = switch_num;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }
    }
}
