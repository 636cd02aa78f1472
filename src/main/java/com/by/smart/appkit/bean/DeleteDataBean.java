/*
 * Describes one device as an entry to delete: an id, name, model, online flag, status and delete
 * type. It is either filled field by field through the setters or copied in one step from an entry
 * of one of two device-list responses, and both copying constructors set the status to "1" and the
 * type to "miot".
 */
package com.by.smart.appkit.bean;

public class DeleteDataBean {
    private String realDid;
    private String deviceName;
    /**
     * Stored as an int, not a boolean: the first copying constructor turns true into 1 and false
     * into 0, while the second copies the source's int unchanged.
     */
    private int isOnline;
    private String model;
    private String deviceStatus;
    public String getDeleteType() {
        return deleteType;
    }

    private String deleteType;

    public DeleteDataBean() {
    }
    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getModel() {
        return model;
    }

    public String getRealDid() {
        return realDid;
    }

    public int isOnline() {
        return isOnline;
    }

    public void setDeleteType(String deleteType) {
        this.deleteType = deleteType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOnline(int isonline) {
        this.isOnline = isonline;
    }

    public void setRealDid(String realDid) {
        this.realDid = realDid;
    }

    public DeleteDataBean(MiiotDeviceBean.DataBean.MiiotDeviceListBean miiotDeviceListBean) {
        this.realDid = miiotDeviceListBean.getReal_did();
        this.deviceName = miiotDeviceListBean.getName();
        this.model = miiotDeviceListBean.getModel();
        this.isOnline = miiotDeviceListBean.isOnline()?1:0;
        this.deviceStatus = Integer.toString(1);
        this.deleteType = "miot";
    }

    /**
     * Takes the source's did, not a real_did, as realDid; a null argument throws
     * NullPointerException on the first getter call, as in the other constructor.
     */
    public DeleteDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean) {
        this.realDid = miiotDeviceListBean.getDid();
        this.deviceName = miiotDeviceListBean.getName();
        this.isOnline = miiotDeviceListBean.getOnline();
        this.model = miiotDeviceListBean.getModel();
        this.deviceStatus = Integer.toString(1);
        this.deleteType = "miot";
    }
}
