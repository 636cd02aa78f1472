/*
 * Holds a three-level result tree. The outer object carries a result code, a result message and a
 * DataBean; DataBean holds DeviceActionListBean entries, and each of those holds its own list of
 * SceneDataBean entries. Every class is a plain mutable holder with no validation. Getters return
 * the stored reference as is, so lists are shared with whoever set them and are null until set.
 * Nothing links or checks values across levels.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QingExecuteSceneListBean {

    /**
     * Null until setData is called, so a chain such as getData().getDevice_action_list() must
     * null-check each level.
     */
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

    /**
     * Wraps only the action list; since no default is assigned, a null list (never set) and an
     * empty list are distinct states.
     */
    public static class DataBean {
        private List<DeviceActionListBean> device_action_list;

        public List<DeviceActionListBean> getDevice_action_list() {
            return device_action_list;
        }

        public void setDevice_action_list(List<DeviceActionListBean> device_action_list) {
            this.device_action_list = device_action_list;
        }

        public static class DeviceActionListBean {

            private String device_command;
            /**
             * Primitive int, so an action whose id was never set reads as 0, which cannot be told
             * apart from a real id of 0.
             */
            private int ql_scene_id;
            /**
             * Elements are boxed Integers and may be null; unboxing a null element into an int
             * throws NullPointerException.
             */
            private List<Integer> ids;
            private List<SceneDataBean> scene_data;

            public String getDevice_command() {
                return device_command;
            }

            public int getQl_scene_id() {
                return ql_scene_id;
            }

            public List<Integer> getIds() {
                return ids;
            }

            public List<SceneDataBean> getScene_data() {
                return scene_data;
            }

            public void setDevice_command(String device_command) {
                this.device_command = device_command;
            }

            public void setQl_scene_id(int ql_scene_id) {
                this.ql_scene_id = ql_scene_id;
            }

            public void setIds(List<Integer> ids) {
                this.ids = ids;
            }

            public void setScene_data(List<SceneDataBean> scene_data) {
                this.scene_data = scene_data;
            }

            /**
             * Repeats ql_scene_id; nothing keeps it equal to the enclosing DeviceActionListBean's
             * ql_scene_id, so the two can differ.
             */
            public static class SceneDataBean {

                private int ql_scene_id;
                private int id;
                private String name;
                private int house_device_id;
                /**
                 * Declared as Object, so the stored value can be of any type; readers must check
                 * its runtime type before casting, or a wrong cast throws ClassCastException.
                 */
                private Object value;
                /**
                 * delete_flag and scene_sync_status are bare ints with no range enforced, so the
                 * setters accept any value.
                 */
                private int delete_flag;
                private String by_control;
                private int ql_housetype_scene_id;
                private String by_value_name;
                private int scene_sync_status;

                public int getQl_scene_id() {
                    return ql_scene_id;
                }

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getHouse_device_id() {
                    return house_device_id;
                }

                public Object getValue() {
                    return value;
                }

                public int getDelete_flag() {
                    return delete_flag;
                }

                public String getBy_control() {
                    return by_control;
                }

                public int getQl_housetype_scene_id() {
                    return ql_housetype_scene_id;
                }

                public String getBy_value_name() {
                    return by_value_name;
                }

                public int getScene_sync_status() {
                    return scene_sync_status;
                }

                public void setQl_scene_id(int ql_scene_id) {
                    this.ql_scene_id = ql_scene_id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setHouse_device_id(int house_device_id) {
                    this.house_device_id = house_device_id;
                }

                public void setValue(Object value) {
                    this.value = value;
                }

                public void setDelete_flag(int delete_flag) {
                    this.delete_flag = delete_flag;
                }

                public void setBy_control(String by_control) {
                    this.by_control = by_control;
                }

                public void setQl_housetype_scene_id(int ql_housetype_scene_id) {
                    this.ql_housetype_scene_id = ql_housetype_scene_id;
                }

                public void setBy_value_name(String by_value_name) {
                    this.by_value_name = by_value_name;
                }

                public void setScene_sync_status(int scene_sync_status) {
                    this.scene_sync_status = scene_sync_status;
                }
            }
        }
    }
}
