/*
 * Member row for a group. Besides the inherited service, name and value, it carries the member's
 * deviceDef, houseDeviceId and projectId, which start as null and 0 and must be set through the
 * setters after construction. It does not override setPropData, so values go through
 * DeviceItemBean's plain string storage, and type maps to GroupViewHolder.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

/**
 * 群组中添加成员数据bean
 */
public class GroupViewData extends DeviceItemBean{

    /**
     * 被添加到群组的成员deviceDef
     */
    private String deviceDef;
    /**
     * 被添加到群组的成员houseDeviceId
     */
    private int houseDeviceId;
    /**
     * 被添加到群组的成员 ProjectId
     */
    private int projectId;

    public GroupViewData(String serviceName, String propName, String propValue) {
        super(serviceName, propName, propValue);
    }

    public String getDeviceDef() {
        return deviceDef;
    }

    public int getHouseDeviceId() {
        return houseDeviceId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setDeviceDef(String deviceDef) {
        this.deviceDef = deviceDef;
    }

    public void setHouseDeviceId(int houseDeviceId) {
        this.houseDeviceId = houseDeviceId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.GroupViewHolder);
    }
}
