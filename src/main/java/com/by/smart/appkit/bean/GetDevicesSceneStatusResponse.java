/*
 * Holds the parsed reply of a device scene status query. The outer object carries a result code
 * and message next to a data block, and the data block splits devices into two lists,
 * undone_device and other_device, both of the same per-device type. Every class here is a plain
 * holder with only getters and setters, so nothing is computed or checked. A caller reads the
 * lists through getData() after the object has been filled.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetDevicesSceneStatusResponse {
    /**
     * Both status fields stay null until set. The code is kept as a String, so it has to be
     * compared as text, not as a number.
     */
    private String result_message;
    /**
     * data stays null when never set, so a chain such as getData().getUndone_device() needs a null
     * check at each level.
     */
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
        /**
         * Both lists share one element type, so a device entry can be handled the same way
         * whichever list it came from. Either list is null, not empty, when never set.
         */
        private List<QlSceneUpgradeDeviceBean> undone_device;
        private List<QlSceneUpgradeDeviceBean> other_device;

        public List<QlSceneUpgradeDeviceBean> getUndone_device() {
            return undone_device;
        }

        /**
         * The setter stores the given list itself rather than a copy, so later changes to that
         * list show up here.
         */
        public void setUndone_device(List<QlSceneUpgradeDeviceBean> undone_device) {
            this.undone_device = undone_device;
        }

        public List<QlSceneUpgradeDeviceBean> getOther_device() {
            return other_device;
        }

        public void setOther_device(List<QlSceneUpgradeDeviceBean> other_device) {
            this.other_device = other_device;
        }

        public static class QlSceneUpgradeDeviceBean {
            private String mac_addr;
            /**
             * The ids and statuses are primitive ints, so a value that was never set reads as 0
             * and cannot be told apart from a real 0.
             */
            private int tob_house_device_id;
            private String model;
            private String device_name;
            private int house_device_id;
            private int device_status;
            private int parent_id;
            private int device_scene_status;

            public String getMac_addr() {
                return mac_addr;
            }

            public void setMac_addr(String mac_addr) {
                this.mac_addr = mac_addr;
            }

            public int getTob_house_device_id() {
                return tob_house_device_id;
            }

            public void setTob_house_device_id(int tob_house_device_id) {
                this.tob_house_device_id = tob_house_device_id;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getDevice_name() {
                return device_name;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public int getHouse_device_id() {
                return house_device_id;
            }

            public void setHouse_device_id(int house_device_id) {
                this.house_device_id = house_device_id;
            }

            public int getDevice_status() {
                return device_status;
            }

            public void setDevice_status(int device_status) {
                this.device_status = device_status;
            }

            public int getParent_id() {
                return parent_id;
            }

            public void setParent_id(int parent_id) {
                this.parent_id = parent_id;
            }

            public int getDevice_scene_status() {
                return device_scene_status;
            }

            public void setDevice_scene_status(int device_scene_status) {
                this.device_scene_status = device_scene_status;
            }
        }
    }
}
