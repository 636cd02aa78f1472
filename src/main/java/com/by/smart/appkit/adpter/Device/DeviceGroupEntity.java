/*
 * Holds one section of the grouped device list: a header string and the list of device beans shown
 * under it. The adapter reads both by group position.
 */
package com.by.smart.appkit.adpter.Device;

import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;

import java.util.ArrayList;

//这个类里面存放了组名
public class DeviceGroupEntity {

    private String header;
    private ArrayList<LocalHouseDeviceTypeBean> children;

    public DeviceGroupEntity(String header, ArrayList<LocalHouseDeviceTypeBean> children) {
        this.header = header;
        this.children = children;
    }

    /**
     * Adds nothing when no list has been set, so a group must be built with a non-null list to
     * keep items. The field holds the caller's list reference, so additions also show through that
     * reference.
     */
    public void addChildItem(LocalHouseDeviceTypeBean item) {
        if (this.children == null) {
            return;
        }
        children.add(item);
    }

    public ArrayList<LocalHouseDeviceTypeBean> getChildren() {
        return children;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(ArrayList<LocalHouseDeviceTypeBean> children) {
        this.children = children;
    }

    public void setHeader(String header) {
        this.header = header;
    }

}
