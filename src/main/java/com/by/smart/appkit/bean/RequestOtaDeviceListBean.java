/*
 * Builds a request naming a model, a project id and a list of devices given by id. All fields are
 * plain holders with no validation.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class RequestOtaDeviceListBean {

    /**
     * Null until setDevice_list is called; the list is kept by reference, so later edits by the
     * caller change what this request holds.
     */
    private List<DeviceListBean> device_list;
    private String model;
    private int project_id;

    public List<DeviceListBean> getDevice_list() {
        return device_list;
    }

    public int getProject_id() {
        return project_id;
    }

    public String model() {
        return model;
    }

    public void setDevice_list(List<DeviceListBean> device_list) {
        this.device_list = device_list;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    /**
     * Its own nested type, distinct from RequestUpgradeListBean.DeviceListBean even though both
     * hold one int device_id, so a list of one cannot be passed where the other is expected
     * without copying.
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
