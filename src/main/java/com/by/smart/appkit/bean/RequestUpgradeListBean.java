/*
 * Builds a request naming a house id, a project id and the devices involved, each given by a
 * single int device_id.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class RequestUpgradeListBean {

    private List<DeviceListBean> device_list;
    /**
     * Primitive ints, so a house or project id never set reads as 0 rather than being absent.
     */
    private int house_id;
    private int project_id;

    public List<DeviceListBean> getDevice_list() {
        return device_list;
    }

    public int getHouse_id() {
        return house_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setDevice_list(List<DeviceListBean> device_list) {
        this.device_list = device_list;
    }

    public void setHouse_id(int house_id) {
        this.house_id = house_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    /**
     * Separate from RequestOtaDeviceListBean.DeviceListBean despite the identical shape, so lists
     * of the two types are not interchangeable.
     */
    public static class DeviceListBean {

        private int device_id;

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }
    }
}
