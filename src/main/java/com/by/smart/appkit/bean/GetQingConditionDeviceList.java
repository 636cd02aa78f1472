/*
 * Models a response listing devices. Each DataBean has the same identifier, name, icon and
 * key-count fields as the action device list, plus a model string. In place of actions it nests
 * KeySceneLaunchBean groups, and each group names a switch by number and name and holds a list of
 * LaunchBean entries. All members are plain field accessors without checks, so data moves only by
 * filling and reading this tree from the top down.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetQingConditionDeviceList {

    /**
     * The list reference is stored and returned as is, not copied, so the caller and this object
     * share the same list.
     */
    private List<DataBean> data;
    private String result_code;
    private String result_message;

    public List<DataBean> getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {
        private String device_name;
        private int devicetype_id;
        private String full_name;
        private int housetype_device_id;
        private int housetype_id;
        private String icon_path;
        /**
         * Stays null, not empty, when never set, so code walking the tree must check it before
         * iterating.
         */
        private List<KeySceneLaunchBean> key_scene_launch;
        /**
         * An independent int that defaults to 0. Nothing here ties it to the size of
         * key_scene_launch, so the two can disagree.
         */
        private int key_total_num;
        private String model;

        public String getDevice_name() {
            return device_name;
        }

        public int getDevicetype_id() {
            return devicetype_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public int getHousetype_device_id() {
            return housetype_device_id;
        }

        public int getHousetype_id() {
            return housetype_id;
        }

        public String getIcon_path() {
            return icon_path;
        }

        public List<KeySceneLaunchBean> getKey_scene_launch() {
            return key_scene_launch;
        }

        public int getKey_total_num() {
            return key_total_num;
        }

        public String getModel() {
            return model;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setDevicetype_id(int devicetype_id) {
            this.devicetype_id = devicetype_id;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public void setHousetype_device_id(int housetype_device_id) {
            this.housetype_device_id = housetype_device_id;
        }

        public void setHousetype_id(int housetype_id) {
            this.housetype_id = housetype_id;
        }

        public void setIcon_path(String icon_path) {
            this.icon_path = icon_path;
        }

        public void setKey_scene_launch(List<KeySceneLaunchBean> key_scene_launch) {
            this.key_scene_launch = key_scene_launch;
        }

        public void setKey_total_num(int key_total_num) {
            this.key_total_num = key_total_num;
        }

        public void setModel(String model) {
            this.model = model;
        }

        /**
         * Groups LaunchBean entries under a switch given by switch_num and labelled by
         * switch_name. The two fields are set separately, and nothing here keeps them consistent.
         */
        public static class KeySceneLaunchBean {
            private List<LaunchBean> launch_list;
            private String switch_name;
            /**
             * Defaults to 0 when never set, so 0 is ambiguous between a real switch number and an
             * absent one.
             */
            private int switch_num;

            public List<LaunchBean> getLaunch_list() {
                return launch_list;
            }

            public String getSwitch_name() {
                return switch_name;
            }

            public int getSwitch_num() {
                return switch_num;
            }

            public void setLaunch_list(List<LaunchBean> launch_list) {
                this.launch_list = launch_list;
            }

            public void setSwitch_name(String switch_name) {
                this.switch_name = switch_name;
            }

            public void setSwitch_num(int switch_num) {
                this.switch_num = switch_num;
            }
        }
    }
}
