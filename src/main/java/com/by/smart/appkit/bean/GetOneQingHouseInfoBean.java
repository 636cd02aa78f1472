/*
 * Holds the reply for a single house and has the same shape as GetOneCommonHouseInfoBean. The
 * difference is that its data reuses the house entry type nested in QingRoomListBean, so a house
 * fetched alone matches an entry of that list. Only plain getters and setters are present.
 */
package com.by.smart.appkit.bean;

public class GetOneQingHouseInfoBean {
    private String result_message;
    private QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean getData() {
        return data;
    }

    public void setData(QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }
}
