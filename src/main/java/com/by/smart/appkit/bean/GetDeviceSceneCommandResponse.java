/*
 * Models a response listing device commands tied to scenes, in two lists. An action entry names a
 * scene id, a device command, the ids it applies to and a list of scene data records, while a
 * launch entry holds only a command and its ids. Each scene data record describes one device
 * setting inside a scene: ids for the device, scene and house-type scene, a name, a control key
 * and value name as text, a value of any type, and integer delete and sync flags.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetDeviceSceneCommandResponse {

    private String result_message;
    private DataBean data;
    private String result_code;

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

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public static class DataBean {
        private List<DeviceActionListBean> device_action_list;
        /**
         * Both lists are null, not empty, until set, and they are independent: an entry in one has
         * no reference to the other.
         */
        private List<DeviceLaunchListBean> device_launch_list;

        public List<DeviceActionListBean> getDevice_action_list() {
            return device_action_list;
        }

        public void setDevice_action_list(List<DeviceActionListBean> device_action_list) {
            this.device_action_list = device_action_list;
        }

        public List<DeviceLaunchListBean> getDevice_launch_list() {
            return device_launch_list;
        }

        public void setDevice_launch_list(List<DeviceLaunchListBean> device_launch_list) {
            this.device_launch_list = device_launch_list;
        }

        public static class DeviceActionListBean {

            /**
             * The same ql_scene_id also appears on each SceneDataBean; the two are separate fields
             * and nothing here keeps them equal.
             */
            private int ql_scene_id;
            private String device_command;
            /**
             * Null until set; one action entry can hold many scene data records, each with its own
             * value.
             */
            private List<SceneDataBean> scene_data;
            /**
             * Boxed Integers, so elements can be null; unboxing a null element into an int throws
             * NullPointerException.
             */
            private List<Integer> ids;

            public int getQl_scene_id() {
                return ql_scene_id;
            }

            public void setQl_scene_id(int ql_scene_id) {
                this.ql_scene_id = ql_scene_id;
            }

            public String getDevice_command() {
                return device_command;
            }

            public void setDevice_command(String device_command) {
                this.device_command = device_command;
            }

            public List<SceneDataBean> getScene_data() {
                return scene_data;
            }

            public void setScene_data(List<SceneDataBean> scene_data) {
                this.scene_data = scene_data;
            }

            public List<Integer> getIds() {
                return ids;
            }

            public void setIds(List<Integer> ids) {
                this.ids = ids;
            }

            public static class SceneDataBean {

                /**
                 * delete_flag and scene_sync_status are ints that read as 0 when absent, so 0
                 * cannot be told apart from missing.
                 */
                private int delete_flag;
                private String name;
                private int house_device_id;
                /**
                 * by_control and by_value_name are free text; nothing here checks them against
                 * value.
                 */
                private String by_control;
                private int ql_housetype_scene_id;
                private int ql_scene_id;
                /**
                 * Held as Object so a number, string, boolean or nested structure fits; check its
                 * runtime type before casting, or a ClassCastException follows.
                 */
                private Object value;
                /**
                 * This record's own id, distinct from house_device_id, ql_scene_id and
                 * ql_housetype_scene_id beside it.
                 */
                private int id;
                private String by_value_name;
                private int scene_sync_status;

                public int getDelete_flag() {
                    return delete_flag;
                }

                public void setDelete_flag(int delete_flag) {
                    this.delete_flag = delete_flag;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getHouse_device_id() {
                    return house_device_id;
                }

                public void setHouse_device_id(int house_device_id) {
                    this.house_device_id = house_device_id;
                }

                public String getBy_control() {
                    return by_control;
                }

                public void setBy_control(String by_control) {
                    this.by_control = by_control;
                }

                public int getQl_housetype_scene_id() {
                    return ql_housetype_scene_id;
                }

                public void setQl_housetype_scene_id(int ql_housetype_scene_id) {
                    this.ql_housetype_scene_id = ql_housetype_scene_id;
                }

                public int getQl_scene_id() {
                    return ql_scene_id;
                }

                public void setQl_scene_id(int ql_scene_id) {
                    this.ql_scene_id = ql_scene_id;
                }

                public Object getValue() {
                    return value;
                }

                public void setValue(Object value) {
                    this.value = value;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getBy_value_name() {
                    return by_value_name;
                }

                public void setBy_value_name(String by_value_name) {
                    this.by_value_name = by_value_name;
                }

                public int getScene_sync_status() {
                    return scene_sync_status;
                }

                public void setScene_sync_status(int scene_sync_status) {
                    this.scene_sync_status = scene_sync_status;
                }
            }
        }

        /**
         * Same command and ids shape as an action entry, without the scene id or scene data.
         */
        public static class DeviceLaunchListBean {

            private String device_command;
            /**
             * Also boxed Integers, so the same care with null elements applies when unboxing.
             */
            private List<Integer> ids;

            public String getDevice_command() {
                return device_command;
            }

            public void setDevice_command(String device_command) {
                this.device_command = device_command;
            }

            public List<Integer> getIds() {
                return ids;
            }

            public void setIds(List<Integer> ids) {
                this.ids = ids;
            }
        }
    }
}
