/*
 * Describes scene entries grouped under device launch records. data holds a list of launch
 * entries, each with a command string, a list of Integer ids and a list of scene data items. Each
 * scene item carries ids, a name, control and value-name strings, status ints and a value typed
 * Object. Reading an item goes data → getDevice_launch_list() → entry → getScene_data() → item,
 * and every list on that path is null until set.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QingConditionSceneListBean {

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
         * Null until set, not an empty list; the getter returns the stored reference.
         */
        private List<DeviceLaunchListBean> device_launch_list;


        public List<DeviceLaunchListBean> getDevice_launch_list() {
            return device_launch_list;
        }

        public void setDevice_launch_list(List<DeviceLaunchListBean> device_launch_list) {
            this.device_launch_list = device_launch_list;
        }

        public static class DeviceLaunchListBean {

            /**
             * Kept as a plain string and not parsed or checked here.
             */
            private String device_command;
            /**
             * Holds boxed Integers, so an element may be null, and unboxing such an element into
             * an int throws NullPointerException. The list is returned by reference, not copied.
             */
            private List<Integer> ids;
            /**
             * Null until set. Entries added through the returned list become part of this launch
             * entry.
             */
            private List<SceneDataBean> scene_data;

            public String getDevice_command() {
                return device_command;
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

            public void setIds(List<Integer> ids) {
                this.ids = ids;
            }

            public void setScene_data(List<SceneDataBean> scene_data) {
                this.scene_data = scene_data;
            }

            /**
             * Static nested three levels deep; it is created directly as new
             * QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean().
             */
            public static class SceneDataBean {

                private String by_control;
                private String by_value_name;
                /**
                 * Defaults to 0. Nothing here filters items by this flag, so any skipping of
                 * flagged items is up to the reader.
                 */
                private int delete_flag;
                /**
                 * house_device_id, id, ql_housetype_scene_id and ql_scene_id are ints that default
                 * to 0, so an unset id looks like id 0.
                 */
                private int house_device_id;
                private int id;
                private String name;
                private int ql_housetype_scene_id;
                private int ql_scene_id;
                /**
                 * Defaults to 0; this class gives no meaning to its values.
                 */
                private int scene_sync_status;
                /**
                 * Typed Object, so it may hold any type and is null when unset. Check it with
                 * instanceof before casting, or a wrong cast throws ClassCastException.
                 */
                private Object value;

                public String getBy_control() {
                    return by_control;
                }

                public String getBy_value_name() {
                    return by_value_name;
                }

                public int getDelete_flag() {
                    return delete_flag;
                }

                public int getHouse_device_id() {
                    return house_device_id;
                }

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getQl_housetype_scene_id() {
                    return ql_housetype_scene_id;
                }

                public int getQl_scene_id() {
                    return ql_scene_id;
                }

                public int getScene_sync_status() {
                    return scene_sync_status;
                }

                public Object getValue() {
                    return value;
                }

                public void setBy_control(String by_control) {
                    this.by_control = by_control;
                }

                public void setBy_value_name(String by_value_name) {
                    this.by_value_name = by_value_name;
                }

                public void setDelete_flag(int delete_flag) {
                    this.delete_flag = delete_flag;
                }

                public void setHouse_device_id(int house_device_id) {
                    this.house_device_id = house_device_id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setQl_housetype_scene_id(int ql_housetype_scene_id) {
                    this.ql_housetype_scene_id = ql_housetype_scene_id;
                }

                public void setQl_scene_id(int ql_scene_id) {
                    this.ql_scene_id = ql_scene_id;
                }

                public void setScene_sync_status(int scene_sync_status) {
                    this.scene_sync_status = scene_sync_status;
                }

                public void setValue(Object value) {
                    this.value = value;
                }
            }
        }
    }
}
